package com.belremex.sdk.android.domain.salvor;

import java.io.Serializable;

/**
 * A salvor-service body named by SalvorAssignmentsHandler; its fields come with the salvor flow.
 */
public class InspectionLocationAssignmentList implements Serializable {
}
