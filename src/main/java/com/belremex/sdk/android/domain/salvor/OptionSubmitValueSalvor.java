/*
 * Request body for saving an assignment's chosen equipment: the assignment id and company code
 * identify it, the odometer is a nullable Integer, and the options are plain strings.
 */
package com.belremex.sdk.android.domain.salvor;

import java.io.Serializable;
import java.util.List;

/**
 * The equipment options chosen for an assignment, with the odometer reading, as saved by the salvor service.
 */
public class OptionSubmitValueSalvor implements Serializable {
    private Long assignmentId;
    private String companyCode;
    /**
     * Boxed, so it can be left null when no reading is set.
     */
    private Integer odometer;
    /**
     * Holds whatever strings the caller sets; no filtering or de-duplication is done here.
     */
    private List<String> options;

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}
