/*
 * Extends SalvageAssignment with a yard's postal address and the vehicle owner's contact. One JSON
 * object from the location inspection service therefore binds both the inherited assignment fields
 * and these ten, and unknown properties are ignored. Every added field is a plain string, so no
 * numeric parsing or formatting is applied to zip or phone parts.
 */
package com.belremex.sdk.android.domain.salvor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * An assignment with the yard's address and the vehicle owner's contact, from the location inspection service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InspectionLocationAssignment extends SalvageAssignment {
    /**
     * The four yard fields stay separate strings; nothing here joins them into one address line or
     * checks the zip format.
     */
    private String yardAddress;
    private String yardCity;
    private String yardState;
    private String yardZip;
    /**
     * vehOwner is a single string; the four fields after it hold phone parts kept apart as text,
     * so any dialable number has to be assembled by the caller.
     */
    private String vehOwner;
    private String vehOwnerCountryCode;
    private String vehOwnerAreaCode;
    private String vehOwnerNumber;
    private String vehOwnerExtension;
    /**
     * Stored as given; no email format check happens here.
     */
    private String vehOwnerEmail;

    public String getYardAddress() {
        return yardAddress;
    }

    public void setYardAddress(String yardAddress) {
        this.yardAddress = yardAddress;
    }

    public String getYardCity() {
        return yardCity;
    }

    public void setYardCity(String yardCity) {
        this.yardCity = yardCity;
    }

    public String getYardState() {
        return yardState;
    }

    public void setYardState(String yardState) {
        this.yardState = yardState;
    }

    public String getYardZip() {
        return yardZip;
    }

    public void setYardZip(String yardZip) {
        this.yardZip = yardZip;
    }

    public String getVehOwner() {
        return vehOwner;
    }

    public void setVehOwner(String vehOwner) {
        this.vehOwner = vehOwner;
    }

    public String getVehOwnerCountryCode() {
        return vehOwnerCountryCode;
    }

    public void setVehOwnerCountryCode(String vehOwnerCountryCode) {
        this.vehOwnerCountryCode = vehOwnerCountryCode;
    }

    public String getVehOwnerAreaCode() {
        return vehOwnerAreaCode;
    }

    public void setVehOwnerAreaCode(String vehOwnerAreaCode) {
        this.vehOwnerAreaCode = vehOwnerAreaCode;
    }

    public String getVehOwnerNumber() {
        return vehOwnerNumber;
    }

    public void setVehOwnerNumber(String vehOwnerNumber) {
        this.vehOwnerNumber = vehOwnerNumber;
    }

    public String getVehOwnerExtension() {
        return vehOwnerExtension;
    }

    public void setVehOwnerExtension(String vehOwnerExtension) {
        this.vehOwnerExtension = vehOwnerExtension;
    }

    public String getVehOwnerEmail() {
        return vehOwnerEmail;
    }

    public void setVehOwnerEmail(String vehOwnerEmail) {
        this.vehOwnerEmail = vehOwnerEmail;
    }
}
