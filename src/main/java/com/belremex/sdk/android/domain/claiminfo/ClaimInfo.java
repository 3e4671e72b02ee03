/*
 * Serializable container grouping a claim reference string with five nested objects, each held by
 * reference through a plain getter and setter. All fields start null, and the setters accept any
 * value without checks.
 */
package com.belremex.sdk.android.domain.claiminfo;

import java.io.Serializable;

public class ClaimInfo implements Serializable {

    private String custClmRefID; // Claim Number
    /**
     * Java serialization also writes each non-null nested object, so every nested type must be
     * Serializable or writing fails with NotSerializableException.
     */
    private VehicleAddress vehicleAddress;
    private VehicleOwner vehicleOwner;
    private AssignmentData assignmentData;
    private CapturedClaimInfo capturedClaimInfo;
    private Adjuster adjuster;

    public VehicleAddress getVehicleAddress() {
        return vehicleAddress;
    }

    public void setVehicleAddress(VehicleAddress vehicleAddress) {
        this.vehicleAddress = vehicleAddress;
    }

    public VehicleOwner getVehicleOwner() {
        return vehicleOwner;
    }

    public void setVehicleOwner(VehicleOwner vehicleOwner) {
        this.vehicleOwner = vehicleOwner;
    }

    public AssignmentData getAssignmentData() {
        return assignmentData;
    }

    public void setAssignmentData(AssignmentData assignmentData) {
        this.assignmentData = assignmentData;
    }

    /**
     * Spelled custClmRefID here but custClmRefId in StaffAssignment, so mapping code between them
     * must match each spelling.
     */
    public String getCustClmRefID() {
        return custClmRefID;
    }

    public void setCustClmRefID(String custClmRefID) {
        this.custClmRefID = custClmRefID;
    }

    public CapturedClaimInfo getCapturedClaimInfo() {
        return capturedClaimInfo;
    }

    public void setCapturedClaimInfo(CapturedClaimInfo capturedClaimInfo) {
        this.capturedClaimInfo = capturedClaimInfo;
    }

    public Adjuster getAdjuster() {
        return adjuster;
    }

    public void setAdjuster(Adjuster adjuster) {
        this.adjuster = adjuster;
    }
}
