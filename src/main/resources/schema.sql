CREATE TABLE IF NOT EXISTS data_scanner (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    declarationNo VARCHAR(50),
    itemNo VARCHAR(20),
    totalItem INT NOT NULL DEFAULT 0,
    englishDescriptionOfGoods VARCHAR(1000),
    tariffCode VARCHAR(50),
    quantity VARCHAR(50),
    cifValue VARCHAR(50),
    grossWeight DOUBLE NOT NULL DEFAULT 0,
    consigneeName VARCHAR(255),
    countryCode VARCHAR(10),
    hawb VARCHAR(100),
    mawb VARCHAR(100),
    parcelNo VARCHAR(100),
    grStatus VARCHAR(50),
    processStatus VARCHAR(20),
    scanDate DATE,
    arrivalDate DATE,
    vesselNo VARCHAR(100),
    ownerId BIGINT,
    cat VARCHAR(20),
    main_barcode VARCHAR(100),
    scanOrder INT,
    updateStatusPre VARCHAR(10),
    updateStatusSpn VARCHAR(10),
    mawbCar VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS master_cis (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    master_number_MAWB VARCHAR(100),
    bag_id_MainBarcode VARCHAR(100),
    order_number VARCHAR(100),
    package_sequence VARCHAR(100),
    sp_number_HAWB VARCHAR(100),
    tracking_number_SubBarcode VARCHAR(100),
    sku VARCHAR(255),
    package_number VARCHAR(100),
    uploadTimestamp VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS master_cis_temp LIKE master_cis;

CREATE TABLE IF NOT EXISTS config_current_order_eis (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    current_order INT NOT NULL DEFAULT 0
);

INSERT IGNORE INTO config_current_order_eis (id, current_order) VALUES (1, 0);

CREATE TABLE IF NOT EXISTS tab_eis_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(50),
    title VARCHAR(500),
    method VARCHAR(50),
    uid VARCHAR(50),
    create_date DATETIME,
    remark TEXT
);

-- Tables of the user portal and of the SPN customs system, which this program only reads.
CREATE TABLE IF NOT EXISTS tab_user (
    UID BIGINT AUTO_INCREMENT PRIMARY KEY,
    UCODE VARCHAR(50),
    USERNAME VARCHAR(100),
    PASSWORD VARCHAR(255),
    CPID BIGINT,
    GID BIGINT,
    FIRSTNAME VARCHAR(100),
    LASTNAME VARCHAR(100),
    EMAIL VARCHAR(255),
    PHONE VARCHAR(50),
    APPROVED VARCHAR(10),
    APPROVEDATE DATETIME,
    STATUSLOGIN VARCHAR(10),
    LASTLOGIN VARCHAR(50),
    ACTIVITY VARCHAR(255),
    ACTIVITY_TIME DATETIME,
    USER_PROFILE_CODE VARCHAR(50),
    FAILEDLOGIN INT NOT NULL DEFAULT 0,
    HISTORYPASS VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS importdeclarationcontrol (
    ImDclCtrl BIGINT AUTO_INCREMENT PRIMARY KEY,
    referenceNo VARCHAR(50),
    declarationNo VARCHAR(50),
    masterBillOfLanding VARCHAR(100),
    houseBillOfLanding VARCHAR(100),
    arrivalDate DATETIME,
    vesselName VARCHAR(100),
    declStatus VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS importdeclarationcontrolinvoice (
    ImDclCtrlInv BIGINT AUTO_INCREMENT PRIMARY KEY,
    HID VARCHAR(20),
    invoiceNo VARCHAR(100),
    purchaseOrderNo VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS importdeclarationdetail (
    ImDclDt BIGINT AUTO_INCREMENT PRIMARY KEY,
    itemNo VARCHAR(20),
    invoiceId VARCHAR(20),
    HID VARCHAR(20)
);
