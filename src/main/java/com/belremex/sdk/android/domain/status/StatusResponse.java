package com.belremex.sdk.android.domain.status;

/**
 * A claim's processing status, and the code of its valuation once one is ready.
 */
public class StatusResponse {

    public enum QESTATUS_CODE {
        QV_WAIT_IMG,
        ESTIMATE_READY,
        PAYMENT_REQUESTED,
        CLAIM_CANCELLED
    }

    private QESTATUS_CODE statusCode;
    private String tvrCode;

    public QESTATUS_CODE getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(QESTATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }

    public String getTvrCode() {
        return tvrCode;
    }

    public void setTvrCode(String tvrCode) {
        this.tvrCode = tvrCode;
    }
}
