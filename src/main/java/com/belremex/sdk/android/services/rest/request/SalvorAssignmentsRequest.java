package com.belremex.sdk.android.services.rest.request;

/**
 * Asks the salvor service for the assignments of a salvage yard.
 */
public class SalvorAssignmentsRequest {
    private Long yardNumber;

    public Long getYardNumber() {
        return yardNumber;
    }

    public void setYardNumber(Long yardNumber) {
        this.yardNumber = yardNumber;
    }
}
