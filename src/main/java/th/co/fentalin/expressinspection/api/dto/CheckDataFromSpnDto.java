/*
 * Holds one declaration item's shipment details (declaration number, item order, item total,
 * arrival date, vessel name and master car value). The constructor sets five of them, and setters
 * that return this can change any value afterwards. toString turns the current state into compact
 * JSON with Jackson, reading it through the public getters.
 */
package th.co.fentalin.expressinspection.api.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import javax.persistence.Column;

public class CheckDataFromSpnDto {
    @Column(name = "declarationNo")
    private String declarationNo;

    @Column(name = "itemOrder")
    private String itemOrder;

    /**
     * totalItem is not a constructor parameter, so it stays 0 until setTotalItem is called.
     */
    @Column(name = "totalItem")
    private int totalItem;

    @Column(name = "arrivalDate")
    private Date arrivalDate;

    @Column(name = "vesselName")
    private String vesselName;

    @Column(name = "masterCar")
    private String masterCar;

    public CheckDataFromSpnDto(String declarationNo, String itemOrder,Date arrivalDate, String vesselName, String masterCar) {
        this.declarationNo = declarationNo;
        this.itemOrder = itemOrder;
        this.arrivalDate = arrivalDate;
        this.vesselName = vesselName;
        this.masterCar = masterCar;
    }

    @Override
    public String toString() {
        // Jackson reads all six getters, so totalItem is written even when it was never set. By
        // Jackson's default, arrivalDate is written as a number of epoch milliseconds. If
        // serialization throws JsonProcessingException, the exception is dropped and an empty
        // string is returned instead.
        try {
            ObjectMapper mapper = new ObjectMapper();

            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
        }
        return "";
    }

    public String getDeclarationNo() {
        return declarationNo;
    }

    public String getItemOrder() {
        return itemOrder;
    }

    public int getTotalItem() {
        return totalItem;
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }

    public String getVesselName() {
        return vesselName;
    }

    public String getMasterCar() {
        return masterCar;
    }

    /**
     * Every setter stores its argument unchecked and returns this, so calls chain, e.g. new
     * CheckDataFromSpnDto(...).setTotalItem(3).setVesselName(v).
     */
    public CheckDataFromSpnDto setDeclarationNo(final String declarationNo) {
        this.declarationNo = declarationNo;
        return this;
    }

    public CheckDataFromSpnDto setItemOrder(final String itemOrder) {
        this.itemOrder = itemOrder;
        return this;
    }

    public CheckDataFromSpnDto setTotalItem(final int totalItem) {
        this.totalItem = totalItem;
        return this;
    }

    public CheckDataFromSpnDto setArrivalDate(final Date arrivalDate) {
        this.arrivalDate = arrivalDate;
        return this;
    }

    public CheckDataFromSpnDto setVesselName(final String vesselName) {
        this.vesselName = vesselName;
        return this;
    }

    public CheckDataFromSpnDto setMasterCar(final String masterCar) {
        this.masterCar = masterCar;
        return this;
    }
}
