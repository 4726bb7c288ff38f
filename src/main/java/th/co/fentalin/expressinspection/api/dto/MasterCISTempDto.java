/*
 * Holds one row of a master upload, all nine values as strings: MAWB number, bag main barcode,
 * order number, package sequence, HAWB number, tracking sub-barcode, sku, package number and
 * upload timestamp. The constructor sets all nine, and chainable setters can replace any of them.
 * toString renders the current values as indented multi-line JSON via Jackson, with property names
 * taken from the getters.
 */
package th.co.fentalin.expressinspection.api.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.persistence.Column;

public class MasterCISTempDto {
    @Column(name = "master_number_MAWB")
    private String master_number_MAWB;

    @Column(name = "bag_id_MainBarcode")
    private String bagIdMainBarcode;

    @Column(name = "order_number")
    private String orderNumber;


    @Column(name = "package_sequence")
    private String packageSequence;

    @Column(name = "sp_number_HAWB")
    private String spNumber_HAWB;

    @Column(name = "tracking_number_SubBarcode")
    private String trackNo_subBarcode;

    @Column(name = "sku")
    private String sku;

    @Column(name = "package_number")
    private String packageNumber;

    /**
     * uploadTimestamp is plain text, so nothing here parses a date or applies a time zone. Its
     * format is whatever the caller passes in.
     */
    @Column(name = "uploadTimestamp")
    private String uploadTimestamp;

    /**
     * All nine parameters are Strings, so swapping two still compiles and silently stores values
     * in the wrong fields. The order is: MAWB, bag barcode, order number, package sequence, HAWB,
     * sub-barcode, sku, package number, timestamp.
     */
    public MasterCISTempDto(String master_number_MAWB, String bagIdMainBarcode, String orderNumber, String packageSequence, String spNumber_HAWB, String trackNo_subBarcode, String sku, String packageNumber, String uploadTimestamp) {
        this.master_number_MAWB = master_number_MAWB;
        this.bagIdMainBarcode = bagIdMainBarcode;
        this.orderNumber = orderNumber;
        this.packageSequence = packageSequence;
        this.spNumber_HAWB = spNumber_HAWB;
        this.trackNo_subBarcode = trackNo_subBarcode;
        this.sku = sku;
        this.packageNumber = packageNumber;
        this.uploadTimestamp = uploadTimestamp;
    }
    @Override
    public String toString() {
        try {
            // Pretty print
            ObjectMapper mapper = new ObjectMapper();

            // Jackson derives the keys from the getters, so they come out as master_number_MAWB,
            // bagIdMainBarcode, spNumber_HAWB and so on, not as the column names. The default
            // pretty printer puts one property per line. A JsonProcessingException is swallowed
            // and an empty string returned.
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException e) {
        }
        return "";
    }

    public String getMaster_number_MAWB() {
        return master_number_MAWB;
    }

    public String getBagIdMainBarcode() {
        return bagIdMainBarcode;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPackageSequence() {
        return packageSequence;
    }

    public String getSpNumber_HAWB() {
        return spNumber_HAWB;
    }

    public String getTrackNo_subBarcode() {
        return trackNo_subBarcode;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageNumber() {
        return packageNumber;
    }

    public String getUploadTimestamp() {
        return uploadTimestamp;
    }


    /**
     * Each setter returns this, so a loaded row can be adjusted in one chained expression without
     * creating a new object.
     */
    public MasterCISTempDto setMaster_number_MAWB(final String master_number_MAWB) {
        this.master_number_MAWB = master_number_MAWB;
        return this;
    }

    public MasterCISTempDto setBagIdMainBarcode(final String bagIdMainBarcode) {
        this.bagIdMainBarcode = bagIdMainBarcode;
        return this;
    }

    public MasterCISTempDto setOrderNumber(final String orderNumber) {
        this.orderNumber = orderNumber;
        return this;
    }

    public MasterCISTempDto setPackageSequence(final String packageSequence) {
        this.packageSequence = packageSequence;
        return this;
    }

    public MasterCISTempDto setSpNumber_HAWB(final String spNumber_HAWB) {
        this.spNumber_HAWB = spNumber_HAWB;
        return this;
    }

    public MasterCISTempDto setTrackNo_subBarcode(final String trackNo_subBarcode) {
        this.trackNo_subBarcode = trackNo_subBarcode;
        return this;
    }

    public MasterCISTempDto setSku(final String sku) {
        this.sku = sku;
        return this;
    }

    public MasterCISTempDto setPackageNumber(final String packageNumber) {
        this.packageNumber = packageNumber;
        return this;
    }

    public MasterCISTempDto setUploadTimestamp(final String uploadTimestamp) {
        this.uploadTimestamp = uploadTimestamp;
        return this;
    }
}
