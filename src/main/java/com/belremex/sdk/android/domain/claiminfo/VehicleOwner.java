/*
 * A serializable record of the vehicle owner's name, email and phone number, kept as plain strings
 * with no checks. Its fields mirror Adjuster's, so both contacts are read the same way.
 */
package com.belremex.sdk.android.domain.claiminfo;

import java.io.Serializable;

public class VehicleOwner implements Serializable {
    private String name;
    private String email;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
