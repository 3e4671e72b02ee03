/*
 * Serializable bean for a claim-details request. It carries the claim reference, company code,
 * vehicle make, model and year, drivability and VIN-scan results, captured counts, odometer, VIN,
 * a standard vehicle ID and a vehicle address. It holds plain getters and setters, with no
 * validation or defaults beyond the Java field defaults.
 */
package com.belremex.sdk.android.services.rest.request;

import java.io.Serializable;

public class AddClaimDetailsRequest implements Serializable {

    private String claimRefId;
    private String companyCode;
    private String manufacturer;
    private String model;
    /**
     * Primitive int, so an unset year reads as 0 rather than null.
     */
    private int year;

    /**
     * Indicator and scan result are kept as free-form strings; no format is checked.
     */
    private String drivableIndicator;
    private String vinscanSuccess;
    /**
     * Primitive int and defaults to 0, while capturedSecondaryPOI below is an Integer and stays
     * null when unset.
     */
    private int capturedPOI;
    /**
     * Stored as a String here, whereas SaveClaimDetailsRequest holds the odometer as an Integer.
     */
    private String odometer;
    private String capturedVin;
    private String standardVehicleId;
    private Integer capturedSecondaryPOI;
    /**
     * Java serialization of this object fails with NotSerializableException if this field is set
     * and VehicleLocationAddress is not Serializable.
     */
    private VehicleLocationAddress vehicleAddress;

    public String getClaimRefId() {
        return claimRefId;
    }

    public void setClaimRefId(String claimRefId) {
        this.claimRefId = claimRefId;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getDrivableIndicator() {
        return drivableIndicator;
    }

    public void setDrivableIndicator(String drivableIndicator) {
        this.drivableIndicator = drivableIndicator;
    }

    public String getVinscanSuccess() {
        return vinscanSuccess;
    }

    public void setVinscanSuccess(String vinscanSuccess) {
        this.vinscanSuccess = vinscanSuccess;
    }

    public int getCapturedPOI() {
        return capturedPOI;
    }

    public void setCapturedPOI(int capturedPOI) {
        this.capturedPOI = capturedPOI;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getCapturedVin() {
        return capturedVin;
    }

    public void setCapturedVin(String capturedVin) {
        this.capturedVin = capturedVin;
    }

    public String getStandardVehicleId() {
        return standardVehicleId;
    }

    public void setStandardVehicleId(String standardVehicleId) {
        this.standardVehicleId = standardVehicleId;
    }

    public Integer getCapturedSecondaryPOI() {
        return capturedSecondaryPOI;
    }

    public void setCapturedSecondaryPOI(Integer capturedSecondaryPOI) {
        this.capturedSecondaryPOI = capturedSecondaryPOI;
    }

    public VehicleLocationAddress getVehicleAddress() {
        return vehicleAddress;
    }

    public void setVehicleAddress(VehicleLocationAddress vehicleAddress) {
        this.vehicleAddress = vehicleAddress;
    }
}
