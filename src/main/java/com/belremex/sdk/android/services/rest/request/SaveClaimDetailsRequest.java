/*
 * Serializable bean for saving captured claim details: counts, odometer, standard vehicle ID, VIN
 * scan result, captured VIN, a flood-engine flag and the vehicle address. Unlike
 * AddClaimDetailsRequest, its numeric fields are Integer, so each stays null until set.
 */
package com.belremex.sdk.android.services.rest.request;

import java.io.Serializable;

public class SaveClaimDetailsRequest implements Serializable {

    private Integer capturedPOI;
    private Integer odometer;
    private String standardVehicleId;
    private String vinscanSuccess;
    /**
     * Java serialization of this object fails with NotSerializableException if this field is set
     * and VehicleLocationAddress is not Serializable.
     */
    private VehicleLocationAddress vehicleAddress;
    private String engineRunningDuringFlood;
    private String capturedVin;
    private Integer capturedSecondaryPOI;

    public VehicleLocationAddress getVehicleAddress() {
        return vehicleAddress;
    }

    public void setVehicleAddress(VehicleLocationAddress vehicleAddress) {
        this.vehicleAddress = vehicleAddress;
    }

    public String getStandardVehicleId() {
        return standardVehicleId;
    }

    public void setStandardVehicleId(String standardVehicleId) {
        this.standardVehicleId = standardVehicleId;
    }

    public Integer getCapturedPOI() {
        return capturedPOI;
    }

    public void setCapturedPOI(Integer capturedPOI) {
        this.capturedPOI = capturedPOI;
    }

    public Integer getCapturedSecondaryPOI() {
        return capturedSecondaryPOI;
    }

    public void setCapturedSecondaryPOI(Integer capturedSecondaryPOI) {
        this.capturedSecondaryPOI = capturedSecondaryPOI;
    }

    public String getVinscanSuccess() {
        return vinscanSuccess;
    }

    public void setVinscanSuccess(String vinscanSuccess) {
        this.vinscanSuccess = vinscanSuccess;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public String getEngineRunningDuringFlood() {
        return engineRunningDuringFlood;
    }

    public void setEngineRunningDuringFlood(String engineRunningDuringFlood) {
        this.engineRunningDuringFlood = engineRunningDuringFlood;
    }

    public String getCapturedVin() {
        return capturedVin;
    }

    public void setCapturedVin(String capturedVin) {
        this.capturedVin = capturedVin;
    }

    @Override
    public String toString() {
        return "SaveClaimDetailsRequest{" +
                "capturedPOI=" + capturedPOI +
                ", capturedSecondaryPOI=" + capturedSecondaryPOI +
                ", standardVehicleId="+standardVehicleId +
                ", vinscanSuccess='" + vinscanSuccess + '\'' +
                ", odometer=" + odometer +
                ", engineRunningDuringFlood='" + engineRunningDuringFlood + '\'' +
                ", capturedVin='" + capturedVin + '\'' +
                '}';
    }
}
