/*
 * Carries one scanned declaration item: declaration and item numbers, goods description, tariff
 * code, quantity, value, weight, receiver, hawb and mawb, parcel number, statuses, dates and
 * owner. It has only the implicit no-argument constructor, so each new object starts with null
 * references and zero numbers. It is then filled through setters that return this for chaining.
 * The @Column annotations record the column name for each field. Where the two differ, as enDesc
 * against englishDescriptionOfGoods, the annotation holds the column name and the getter and
 * setter use the field name.
 */
package th.co.fentalin.expressinspection.api.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

public class ExportDataScannerDto {
    @Column(name = "id")
    private Long id;

    @Column(name = "declarationNo")
    private String declarationNo;

    /**
     * itemOrder is an int here, while CheckDataFromSpnDto keeps its item order as a String, so a
     * caller copying between them must parse the text first. An unset value reads 0.
     */
    @Column(name = "itemOrder")
    private int itemOrder;

    @Column(name = "totalItem")
    private int totalItem;

    @Column(name = "englishDescriptionOfGoods")
    private String enDesc;

    @Column(name = "tariffCode")
    private String tariffCode;

    /**
     * quantity and cifValue are kept as text, so this class does no numeric parsing or rounding on
     * them. grossWeight is a double instead and reads 0.0 when never set.
     */
    @Column(name = "quantity")
    private String quantity;

    @Column(name = "cifValue")
    private String cifValue;

    @Column(name = "grossWeight")
    private double grossWeight;

    @Column(name = "countryCode")
    private String countryCode;

    @Column(name = "receiverName")
    private String receiverName;

    @Column(name = "hawb")
    private String hawb;

    @Column(name = "mawb")
    private String mawb;

    @Column(name = "parcelNo")
    private String parcelNo;

    @Column(name = "grStatus")
    private String grStatus;

    @Column(name = "processStatus")
    private String processStatus;

    /**
     * For JPA mapping, TemporalType.DATE marks scanDate and arrivalDate as date-only values, so
     * the time of day on the Date is not part of the mapped value.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "scanDate")
    private Date scanDate;

    @Temporal(TemporalType.DATE)
    @Column(name = "arrivalDate")
    private Date arrivalDate;

    @Column(name = "vesselNo")
    private Date vesselNo;

    /**
     * ownerId is a Long, so an unset owner reads null rather than 0, unlike the int counters and
     * the double weight.
     */
    @Column(name = "ownerId")
    private Long ownerId;

    public Long getId() {
        return id;
    }

    public String getDeclarationNo() {
        return declarationNo;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public int getTotalItem() {
        return totalItem;
    }

    public String getEnDesc() {
        return enDesc;
    }

    public String getTariffCode() {
        return tariffCode;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getCifValue() {
        return cifValue;
    }

    public double getGrossWeight() {
        return grossWeight;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getHawb() {
        return hawb;
    }

    public String getMawb() {
        return mawb;
    }

    public String getParcelNo() {
        return parcelNo;
    }

    public String getGrStatus() {
        return grStatus;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public Date getScanDate() {
        return scanDate;
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }

    public Date getVesselNo() {
        return vesselNo;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    /**
     * Setters store the argument as given, with no validation or null check, and return this so a
     * row can be built in one expression. For example, new
     * ExportDataScannerDto().setId(1L).setItemOrder(2).setTotalItem(5) leaves every other field
     * null or zero.
     */
    public ExportDataScannerDto setId(final Long id) {
        this.id = id;
        return this;
    }

    public ExportDataScannerDto setDeclarationNo(final String declarationNo) {
        this.declarationNo = declarationNo;
        return this;
    }

    public ExportDataScannerDto setItemOrder(final int itemOrder) {
        this.itemOrder = itemOrder;
        return this;
    }

    public ExportDataScannerDto setTotalItem(final int totalItem) {
        this.totalItem = totalItem;
        return this;
    }

    public ExportDataScannerDto setEnDesc(final String enDesc) {
        this.enDesc = enDesc;
        return this;
    }

    public ExportDataScannerDto setTariffCode(final String tariffCode) {
        this.tariffCode = tariffCode;
        return this;
    }

    public ExportDataScannerDto setQuantity(final String quantity) {
        this.quantity = quantity;
        return this;
    }

    public ExportDataScannerDto setCifValue(final String cifValue) {
        this.cifValue = cifValue;
        return this;
    }

    /**
     * Takes a primitive double, so a null weight cannot be passed directly: unboxing a null Double
     * at the call site throws NullPointerException.
     */
    public ExportDataScannerDto setGrossWeight(final double grossWeight) {
        this.grossWeight = grossWeight;
        return this;
    }

    public ExportDataScannerDto setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public ExportDataScannerDto setReceiverName(final String receiverName) {
        this.receiverName = receiverName;
        return this;
    }

    public ExportDataScannerDto setHawb(final String hawb) {
        this.hawb = hawb;
        return this;
    }

    public ExportDataScannerDto setMawb(final String mawb) {
        this.mawb = mawb;
        return this;
    }

    public ExportDataScannerDto setParcelNo(final String parcelNo) {
        this.parcelNo = parcelNo;
        return this;
    }

    public ExportDataScannerDto setGrStatus(final String grStatus) {
        this.grStatus = grStatus;
        return this;
    }

    public ExportDataScannerDto setProcessStatus(final String processStatus) {
        this.processStatus = processStatus;
        return this;
    }

    public ExportDataScannerDto setScanDate(final Date scanDate) {
        this.scanDate = scanDate;
        return this;
    }

    public ExportDataScannerDto setArrivalDate(final Date arrivalDate) {
        this.arrivalDate = arrivalDate;
        return this;
    }

    public ExportDataScannerDto setVesselNo(final Date vesselNo) {
        this.vesselNo = vesselNo;
        return this;
    }

    public ExportDataScannerDto setOwnerId(final Long ownerId) {
        this.ownerId = ownerId;
        return this;
    }
}
