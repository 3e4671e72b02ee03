package com.belremex.sdk.android.domain.advancepackage;

/**
 * The status and message the appointment service answers with.
 */
public class MobileResponse {
    private String status;
    private String message;

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }
}
