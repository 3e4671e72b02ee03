/*
 * A mutable holder of three strings with no checks, so any field left unset stays null.
 */
package com.belremex.sdk.android.services.rest.request;

/**
 * The claim logon body: claim reference, the claimant's last name and the company code.
 */
public class LogonClaimRequest {

    /**
     * The lower-case names are the property names a getter-based JSON mapper derives, so
     * getClaimreferenceid gives claimreferenceid; renaming an accessor changes that key.
     */
    private String claimreferenceid;
    private String lname;
    private String insurancecompanycode;

    public String getClaimreferenceid() {
        return claimreferenceid;
    }

    public void setClaimreferenceid(String claimreferenceid) {
        this.claimreferenceid = claimreferenceid;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getInsurancecompanycode() {
        return insurancecompanycode;
    }

    public void setInsurancecompanycode(String insurancecompanycode) {
        this.insurancecompanycode = insurancecompanycode;
    }
}
