/*
 * Wraps the ClaimInfo that the claim-info service answers with. The ClaimInfo is null until it is
 * set, so callers must check it before use.
 */
package com.belremex.sdk.android.domain.claiminfo;

import java.io.Serializable;

/**
 * The claim-info service's answer.
 */
public class ClaimInfoResponse implements Serializable {
    private ClaimInfo claimInfo;

    public ClaimInfo getClaimInfo() {
        return claimInfo;
    }

    public void setClaimInfo(ClaimInfo claimInfo) {
        this.claimInfo = claimInfo;
    }
}
