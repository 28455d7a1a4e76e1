/*
 * Holds one offer as Gson reads it from JSON. Each field is bound to a capitalized key through
 * @SerializedName and flagged with @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation still maps it. Gson fills the fields by reflection rather
 * than through the setters, and OfferResponse carries a list of these under its Result key. A key
 * missing from the JSON leaves its field at the Java default of false, 0 or null.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfferCode {

    /**
     * Read through isActive rather than a get-prefixed accessor; a missing Active key reads as
     * false.
     */
    @SerializedName("Active")
    @Expose
    private boolean active;
    /**
     * Typed as Object, so any JSON value is accepted and parsed into Gson's generic forms: a map
     * for an object, a list for an array, a Double for a number, a String, a Boolean or null.
     */
    @SerializedName("Data")
    @Expose
    private Object data;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * Whole number only: a fractional JSON value such as 10.5 makes Gson throw while reading an
     * int.
     */
    @SerializedName("OfferAmount")
    @Expose
    private int offerAmount;
    @SerializedName("OfferCode")
    @Expose
    private String offerCode;
    @SerializedName("OfferCreatedOn")
    @Expose
    private String offerCreatedOn;
    /**
     * Plain int with no unit stated here; an absent key reads as 0, the same as an explicit 0.
     */
    @SerializedName("OfferExpirePeriod")
    @Expose
    private int offerExpirePeriod;
    @SerializedName("OfferId")
    @Expose
    private String offerId;
    @SerializedName("OfferName")
    @Expose
    private String offerName;
    @SerializedName("OfferPercent")
    @Expose
    private int offerPercent;
    @SerializedName("Pager")
    @Expose
    private Object pager;
    /**
     * validFrom is a String while validTo below is Object, so validTo also accepts non-string JSON
     * such as an object without a parse error.
     */
    @SerializedName("ValidFrom")
    @Expose
    private String validFrom;
    @SerializedName("ValidTo")
    @Expose
    private Object validTo;

    public Object getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public int getOfferAmount() {
        return offerAmount;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public String getOfferCreatedOn() {
        return offerCreatedOn;
    }

    public int getOfferExpirePeriod() {
        return offerExpirePeriod;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOfferName() {
        return offerName;
    }

    public int getOfferPercent() {
        return offerPercent;
    }

    public Object getPager() {
        return pager;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public Object getValidTo() {
        return validTo;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOfferAmount(int offerAmount) {
        this.offerAmount = offerAmount;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public void setOfferCreatedOn(String offerCreatedOn) {
        this.offerCreatedOn = offerCreatedOn;
    }

    public void setOfferExpirePeriod(int offerExpirePeriod) {
        this.offerExpirePeriod = offerExpirePeriod;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public void setOfferPercent(int offerPercent) {
        this.offerPercent = offerPercent;
    }

    public void setPager(Object pager) {
        this.pager = pager;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(Object validTo) {
        this.validTo = validTo;
    }
}
