/*
 * A serializable record of the address line and postal code an appointment search started from.
 * Both are plain strings, set and read as given, with no validation.
 */
package com.belremex.sdk.android.domain.advancepackage;

import java.io.Serializable;

/**
 * The address an appointment was searched from.
 */
public class AddressInput implements Serializable {
    private String addressLine;
    private String postalCode;

    public String getAddressLine() { return addressLine; }

    public void setAddressLine(String addressLine) { this.addressLine = addressLine; }

    public String getPostalCode() { return postalCode; }

    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
}
