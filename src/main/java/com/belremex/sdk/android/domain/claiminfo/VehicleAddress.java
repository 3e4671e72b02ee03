/*
 * A serializable record of the vehicle's address as the claim holds it: two address lines, city,
 * state and postal code as strings, plus a validAddress flag. Nothing here checks the strings
 * against each other or against the flag.
 */
package com.belremex.sdk.android.domain.claiminfo;

import java.io.Serializable;

/**
 * Where the vehicle is, as the claim holds it; validAddress says whether the address was verified.
 */
public class VehicleAddress implements Serializable {
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String postalCode;
    /**
     * Defaults to false, so an address whose flag was never set reads as unverified.
     */
    private boolean validAddress;

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Uses the is-prefixed getter form for a boolean, which JavaBeans-style serializers recognize
     * as the validAddress property.
     */
    public boolean isValidAddress() {
        return validAddress;
    }

    public void setValidAddress(boolean validAddress) {
        this.validAddress = validAddress;
    }
}
