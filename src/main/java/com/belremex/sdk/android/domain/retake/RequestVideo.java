package com.belremex.sdk.android.domain.retake;

import java.io.Serializable;

/**
 * A video the adjuster asks for, with the reason.
 */
public class RequestVideo implements Serializable {
    private String requestReason;

    public String getRequestReason() {
        return requestReason;
    }

    public void setRequestReason(String requestReason) {
        this.requestReason = requestReason;
    }
}
