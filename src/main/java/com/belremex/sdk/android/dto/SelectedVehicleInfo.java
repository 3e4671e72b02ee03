/*
 * Nine strings describing one decoded vehicle, each with a plain getter and setter. Year is text
 * rather than a number, so no parsing happens here, and no Jackson annotations are present, unlike
 * the quick-valuation types.
 */
package com.belremex.sdk.android.dto;

import java.io.Serializable;

/**
 * A vehicle the VIN decode returned, as the confirm-vehicle list shows it.
 */
public class SelectedVehicleInfo implements Serializable {
    private String vin;
    /**
     * Kept as a string, so comparing two years compares text rather than numbers.
     */
    private String year;
    /**
     * No shared superclass or interface links this type to SelectedVehicleInfoNew, whose
     * counterpart is makeName, so code handling both reads each field through its own getter.
     */
    private String makeDesc;
    private String model;
    /**
     * displayModel sits beside model; nothing here derives one from the other, so each is set
     * separately.
     */
    private String displayModel;
    private String trim;
    /**
     * A single code string; SelectedVehicleInfoNew holds a bodyStyleCode and bodyStyleName pair
     * instead.
     */
    private String bodyTypeCode;
    /**
     * A string with no format enforced here.
     */
    private String standardVehicleId;
    private String engineName;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMakeDesc() {
        return makeDesc;
    }

    public void setMakeDesc(String makeDesc) {
        this.makeDesc = makeDesc;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDisplayModel() {
        return displayModel;
    }

    public void setDisplayModel(String displayModel) {
        this.displayModel = displayModel;
    }

    public String getTrim() {
        return trim;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public String getBodyTypeCode() {
        return bodyTypeCode;
    }

    public void setBodyTypeCode(String bodyTypeCode) {
        this.bodyTypeCode = bodyTypeCode;
    }

    public String getStandardVehicleId() {
        return standardVehicleId;
    }

    public void setStandardVehicleId(String standardVehicleId) {
        this.standardVehicleId = standardVehicleId;
    }

    public String getEngineName() {
        return engineName;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }
}
