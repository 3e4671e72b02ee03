/*
 * Seven independent strings with getters and setters; because the class is Serializable, an
 * instance can be put into a Bundle or Intent extra or written with Java serialization.
 */
package com.belremex.sdk.android.services.rest.request;

import java.io.Serializable;

/**
 * A vehicle's location address as the claim-details requests send it.
 */
public class VehicleLocationAddress implements Serializable {

    /**
     * No field is checked or normalised: a zip code like 02139 stays a string, so its leading zero
     * is kept, and any unset field stays null.
     */
    private String createdBy;
    private String modifiedBy;
    /**
     * Only one street line is held; a second address line has no field here.
     */
    private String addressLine1;
    private String addressType;
    private String cityName;
    private String stateCode;
    private String zipCode;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
