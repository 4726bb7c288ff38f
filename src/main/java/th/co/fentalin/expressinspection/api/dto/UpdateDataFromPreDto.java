/*
 * Receives item update values whose JSON uses upper-case keys such as ENGDESC, TARIFFCODE, QTY and
 * CIF, and exposes them under Java names. Each @JsonProperty on a field and on its setter binds
 * that key to the property, so Jackson deserialization fills enDesc from ENGDESC, tariffCode from
 * TARIFFCODE, and so on. All nine values stay as strings, including quantity, CIF and gross
 * weight, so any numeric conversion is left to the caller. toString writes the object back out as
 * compact JSON.
 */
package th.co.fentalin.expressinspection.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class UpdateDataFromPreDto {
    @JsonProperty("ENGDESC")
    private String enDesc;

    @JsonProperty("TARIFFCODE")
    private String tariffCode;

    @JsonProperty("QTY")
    private String quantity;

    @JsonProperty("CIF")
    private String cif;

    /**
     * GRSWW feeds grossWeight as text and nothing parses it here, so "12.5" stays the string
     * "12.5".
     */
    @JsonProperty("GRSWW")
    private String grossWeight;

    @JsonProperty("CSN_COUNTRY")
    private String csnCountry;

    @JsonProperty("CSN_NAME")
    private String csnName;

    @JsonProperty("ITEMSTATUS")
    private String itemStatus;

    @JsonProperty("CAT")
    private String cat;

    @Override
    public String toString() {
        try {

            // The annotations rename the whole property, so the output uses the same upper-case
            // keys, e.g. {"ENGDESC":...,"TARIFFCODE":...}. Properties never set appear with null
            // values. On JsonProcessingException the error is dropped and an empty string
            // returned.
            ObjectMapper mapper = new ObjectMapper();

            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
        }
        return "";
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

    public String getCif() {
        return cif;
    }

    public String getGrossWeight() {
        return grossWeight;
    }

    public String getCsnCountry() {
        return csnCountry;
    }

    public String getCsnName() {
        return csnName;
    }

    public String getItemStatus() {
        return itemStatus;
    }

    public String getCat() {
        return cat;
    }
    /**
     * The setter carries the same key as its field, so deserialization writes ENGDESC through this
     * method. The setter returns this, so values can also be set in a chain.
     */
    @JsonProperty("ENGDESC")
    public UpdateDataFromPreDto setEnDesc(final String enDesc) {
        this.enDesc = enDesc;
        return this;
    }
    @JsonProperty("TARIFFCODE")
    public UpdateDataFromPreDto setTariffCode(final String tariffCode) {
        this.tariffCode = tariffCode;
        return this;
    }
    @JsonProperty("QTY")
    public UpdateDataFromPreDto setQuantity(final String quantity) {
        this.quantity = quantity;
        return this;
    }
    @JsonProperty("CIF")
    public UpdateDataFromPreDto setCif(final String cif) {
        this.cif = cif;
        return this;
    }
    @JsonProperty("GRSWW")
    public UpdateDataFromPreDto setGrossWeight(final String grossWeight) {
        this.grossWeight = grossWeight;
        return this;
    }
    @JsonProperty("CSN_COUNTRY")
    public UpdateDataFromPreDto setCsnCountry(final String csnCountry) {
        this.csnCountry = csnCountry;
        return this;
    }
    @JsonProperty("CSN_NAME")
    public UpdateDataFromPreDto setCsnName(final String csnName) {
        this.csnName = csnName;
        return this;
    }
    @JsonProperty("ITEMSTATUS")
    public UpdateDataFromPreDto setItemStatus(final String itemStatus) {
        this.itemStatus = itemStatus;
        return this;
    }
    @JsonProperty("CAT")
    public UpdateDataFromPreDto setCat(final String cat) {
        this.cat = cat;
        return this;
    }
}
