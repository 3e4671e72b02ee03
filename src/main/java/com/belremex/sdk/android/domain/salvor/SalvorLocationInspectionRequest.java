package com.belremex.sdk.android.domain.salvor;

import java.io.Serializable;

/**
 * Asks for the assignments of a yard by its number.
 */
public class SalvorLocationInspectionRequest implements Serializable {
    private Long yardNumber;

    public Long getYardNumber() {
        return yardNumber;
    }

    public void setYardNumber(Long yardNumber) {
        this.yardNumber = yardNumber;
    }
}
