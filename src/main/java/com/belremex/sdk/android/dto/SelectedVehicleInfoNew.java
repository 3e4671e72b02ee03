/*
 * Eight strings for one vehicle from the v2 decode, each with a plain getter and setter. Compared
 * with SelectedVehicleInfo it has makeName and modelName, a body style name and code, and no
 * displayModel or trim.
 */
package com.belremex.sdk.android.dto;

import java.io.Serializable;

/**
 * A vehicle the v2 VIN decode returned, as the confirm-vehicle list shows it.
 */
public class SelectedVehicleInfoNew implements Serializable {
    private String vin;
    /**
     * Year kept as text; any conversion to a number is left to callers, and a non-numeric value is
     * stored as is.
     */
    private String year;
    private String makeName;
    private String modelName;
    /**
     * Name and code are separate fields and are not checked against each other.
     */
    private String bodyStyleName;
    private String bodyStyleCode;
    /**
     * Same name as in SelectedVehicleInfo, but no link between the two classes exists, so copying
     * one into the other is done field by field.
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

    public String getMakeName() {
        return makeName;
    }

    public void setMakeName(String makeName) {
        this.makeName = makeName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getBodyStyleName() {
        return bodyStyleName;
    }

    public void setBodyStyleName(String bodyStyleName) {
        this.bodyStyleName = bodyStyleName;
    }

    public String getBodyStyleCode() {
        return bodyStyleCode;
    }

    public void setBodyStyleCode(String bodyStyleCode) {
        this.bodyStyleCode = bodyStyleCode;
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
