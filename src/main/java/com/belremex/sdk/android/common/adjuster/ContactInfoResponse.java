/*
 * Serializable holder that splits the claim info of a ClaimInfoResponse into two ContactInfo
 * records, one for the vehicle owner and one for the adjuster, next to a captured-claim slot. The
 * static getContactInfoResponse builds it but never fills capturedClaim, which is left to
 * setCapturedClaim.
 */
package com.belremex.sdk.android.common.adjuster;

import com.belremex.sdk.android.domain.claimcontact.CapturedClaim;
import com.belremex.sdk.android.domain.claimcontact.ContactInfo;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;

import java.io.Serializable;

/**
 * This class is used as container object to pass owner, adjuster and CapturedClaim info
 */
public class ContactInfoResponse implements Serializable {
    /**
     * Both contacts stay null unless the source carried claim info.
     */
    private ContactInfo owner;
    private ContactInfo adjuster;
    private CapturedClaim capturedClaim;

    /**
     * Get contact info for claim owner
     */
    public ContactInfo getOwner() {
        return owner;
    }

    /**
     * Set contact info for claim owner
     */
    public void setOwner(ContactInfo owner) {
        this.owner = owner;
    }

    /**
     * Get contact info for adjuster
     */
    public ContactInfo getAdjuster() {
        return adjuster;
    }

    /**
     * Set contact info for adjuster
     */
    public void setAdjuster(ContactInfo adjuster) {
        this.adjuster = adjuster;
    }

    /**
     * Get captured claim info
     */
    public CapturedClaim getCapturedClaim() {
        return capturedClaim;
    }

    /**
     * Set claim info
     */
    public void setCapturedClaim(CapturedClaim capturedClaim) {
        this.capturedClaim = capturedClaim;
    }

    /**
     * Get ContactInfoResponse object
     */
    public static ContactInfoResponse getContactInfoResponse(ClaimInfoResponse claimInfoResponse) {
        // Null input gives null, while non-null input without claim info gives an object whose
        // owner and adjuster are both null.
        if (claimInfoResponse == null) {
            return null;
        }
        ContactInfoResponse contactInfoResponse = new ContactInfoResponse();
        if (claimInfoResponse.getClaimInfo() != null) {
            // Both contacts get the same customer claim reference even when the owner or adjuster
            // section is absent; in that case name, email and phone stay unset.
            contactInfoResponse.owner = new ContactInfo();
            contactInfoResponse.owner.setCustClmRefID(claimInfoResponse.getClaimInfo().getCustClmRefID());
            contactInfoResponse.adjuster = new ContactInfo();
            contactInfoResponse.adjuster.setCustClmRefID(claimInfoResponse.getClaimInfo().getCustClmRefID());
            if (claimInfoResponse.getClaimInfo().getVehicleOwner() != null) {
                contactInfoResponse.owner.setRecipientPhone(claimInfoResponse.getClaimInfo().getVehicleOwner().getPhoneNumber());
                contactInfoResponse.owner.setRecipientEmailAddress(claimInfoResponse.getClaimInfo().getVehicleOwner().getEmail());
                contactInfoResponse.owner.setRecipientName(claimInfoResponse.getClaimInfo().getVehicleOwner().getName());
            }
            if (claimInfoResponse.getClaimInfo().getAdjuster() != null) {
                contactInfoResponse.adjuster.setRecipientName(claimInfoResponse.getClaimInfo().getAdjuster().getName());
                contactInfoResponse.adjuster.setRecipientEmailAddress(claimInfoResponse.getClaimInfo().getAdjuster().getEmail());
                contactInfoResponse.adjuster.setRecipientPhone(claimInfoResponse.getClaimInfo().getAdjuster().getPhoneNumber());
            }
        }
        return contactInfoResponse;
    }
}
