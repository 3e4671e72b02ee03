/*
 * Serializable holder of two monetary doubles, a long date value and a boolean flag.
 */
package com.belremex.sdk.android.domain.legacy;

import java.io.Serializable;

public class TcorResponse implements Serializable {

    /**
     * Primitive fields read as 0 or false when never set, so they can't be told apart from an
     * explicit zero.
     */
    private double deductible;
    private double totalCostOfRepair;
    private long estimateDate;
    private boolean stpestimate;

    public double getDeductible() {
        return deductible;
    }

    public void setDeductible(double deductible) {
        this.deductible = deductible;
    }

    public double getTotalCostOfRepair() {
        return totalCostOfRepair;
    }

    public void setTotalCostOfRepair(double totalCostOfRepair) {
        this.totalCostOfRepair = totalCostOfRepair;
    }

    public long getEstimateDate() {
        return estimateDate;
    }

    public void setEstimateDate(long estimateDate) {
        this.estimateDate = estimateDate;
    }

    /**
     * The boolean getter uses the is prefix, so the bean property name is stpestimate.
     */
    public boolean isStpestimate() {
        return stpestimate;
    }

    public void setStpestimate(boolean stpestimate) {
        this.stpestimate = stpestimate;
    }
}
