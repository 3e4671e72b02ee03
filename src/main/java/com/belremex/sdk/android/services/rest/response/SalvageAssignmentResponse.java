/*
 * Wraps a yard's assignment list and skips unknown JSON properties.
 */
package com.belremex.sdk.android.services.rest.response;

import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * The assignments of a salvage yard.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SalvageAssignmentResponse {
    /**
     * Null when the answer has no assignments property and empty when it sends an empty array, so
     * a caller looping over it needs a null check.
     */
    private List<SalvageAssignment> assignments;

    public List<SalvageAssignment> getAssignments() {
        return assignments;
    }

    public void setAssignments(List<SalvageAssignment> assignments) {
        this.assignments = assignments;
    }
}
