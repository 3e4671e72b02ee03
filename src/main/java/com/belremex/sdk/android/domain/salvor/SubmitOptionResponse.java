/*
 * Reply Jackson binds after options are saved: an assignment id, a status string and a count of
 * saved options, with other properties ignored.
 */
package com.belremex.sdk.android.domain.salvor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * The salvor service's answer to saved options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitOptionResponse implements Serializable {
    private Long assignmentId;
    /**
     * A plain string, not the AssgnStatus enum, so any value the service sends binds without
     * error.
     */
    private String status;
    /**
     * Boxed, so it is null when the reply omits the count.
     */
    private Integer savedOptions;

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getSavedOptions() {
        return savedOptions;
    }

    public void setSavedOptions(Integer savedOptions) {
        this.savedOptions = savedOptions;
    }
}
