/*
 * Wrapper Jackson binds the location inspection response into; each element carries both the
 * SalvageAssignment fields and the yard and owner details.
 */
package com.belremex.sdk.android.domain.salvor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.List;

/**
 * The assignments the location inspection service returns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InspectionLocationAssignmentList implements Serializable {
    /**
     * Null if the response has no assignments key; an empty array gives an empty list.
     */
    private List<InspectionLocationAssignment> assignments;

    public List<InspectionLocationAssignment> getAssignments() {
        return assignments;
    }

    public void setAssignments(List<InspectionLocationAssignment> assignments) {
        this.assignments = assignments;
    }
}
