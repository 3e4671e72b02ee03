/*
 * A serializable record of one claim contact: the customer's claim reference, the recipient's
 * name, email and phone, and a userType string that tells an owner from an adjuster. All fields
 * are strings, set and read as given, with nothing checked or normalized.
 */
package com.belremex.sdk.android.domain.claimcontact;

import java.io.Serializable;

/**
 * One contact of the claim (owner or adjuster).
 */
public class ContactInfo implements Serializable {
    /**
     * The reference of the claim this contact belongs to, kept as given.
     */
    private String custClmRefID;
    private String recipientName;
    private String recipientEmailAddress;
    private String recipientPhone;
    /**
     * A free-form string, not an enum, so any value the caller sets is kept.
     */
    private String userType;

    public String getCustClmRefID() {
        return custClmRefID;
    }

    public void setCustClmRefID(String custClmRefID) {
        this.custClmRefID = custClmRefID;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientEmailAddress() {
        return recipientEmailAddress;
    }

    public void setRecipientEmailAddress(String recipientEmailAddress) {
        this.recipientEmailAddress = recipientEmailAddress;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
