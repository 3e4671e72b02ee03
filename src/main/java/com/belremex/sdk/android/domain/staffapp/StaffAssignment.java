/*
 * Serializable record of one staff assignment, with company and claim identifiers, vehicle
 * details, lossStCd, appointment and status strings, a nested VehicleLocation and the cust name,
 * phone and email strings. Each field has a plain getter and setter with no validation or
 * conversion. All fields start null except p01Status, which starts as the string Unavailable. Java
 * serialization also writes the nested VehicleLocation, so that type must be Serializable too.
 */
package com.belremex.sdk.android.domain.staffapp;

import java.io.Serializable;

public class StaffAssignment implements Serializable {
    private String companyCode;
    private String custClmRefId;
    /**
     * vehYear and odometer are boxed Integers, so null means unknown, and unboxing them without a
     * check throws NullPointerException.
     */
    private Integer vehYear;
    private String vehMake;
    private String vehModel;
    private String vehEngine;
    private String vin;
    private Integer odometer;
    private String bodyStyle;
    private String lossStCd;
    /**
     * Kept as a raw String; nothing here parses or validates its date format, so callers must
     * agree on the format.
     */
    private String appointmentDateTime;
    /**
     * Free-form String with no fixed set of values enforced here; it is independent of appStatus
     * and p01Status.
     */
    private String assignmentStatus;
    private VehicleLocation vehicleLocation;
    private String custName;
    private String custPhoneNumber;
    private String custEmail;
    private String appStatus;
    /**
     * Defaults to the string Unavailable instead of null, so code reading it gets a value before
     * any setter runs.
     */
    private String p01Status = "Unavailable";

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCustClmRefId() {
        return custClmRefId;
    }

    public void setCustClmRefId(String custClmRefId) {
        this.custClmRefId = custClmRefId;
    }

    public Integer getVehYear() {
        return vehYear;
    }

    public void setVehYear(Integer vehYear) {
        this.vehYear = vehYear;
    }

    public String getVehMake() {
        return vehMake;
    }

    public void setVehMake(String vehMake) {
        this.vehMake = vehMake;
    }

    public String getVehModel() {
        return vehModel;
    }

    public void setVehModel(String vehModel) {
        this.vehModel = vehModel;
    }

    public String getVehEngine() {
        return vehEngine;
    }

    public void setVehEngine(String vehEngine) {
        this.vehEngine = vehEngine;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public String getBodyStyle() {
        return bodyStyle;
    }

    public void setBodyStyle(String bodyStyle) {
        this.bodyStyle = bodyStyle;
    }

    public String getLossStCd() {
        return lossStCd;
    }

    public void setLossStCd(String lossStCd) {
        this.lossStCd = lossStCd;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }

    public String getAssignmentStatus() {
        return assignmentStatus;
    }

    public void setAssignmentStatus(String assignmentStatus) {
        this.assignmentStatus = assignmentStatus;
    }

    public VehicleLocation getVehicleLocation() {
        return vehicleLocation;
    }

    public void setVehicleLocation(VehicleLocation vehicleLocation) {
        this.vehicleLocation = vehicleLocation;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustPhoneNumber() {
        return custPhoneNumber;
    }

    public void setCustPhoneNumber(String custPhoneNumber) {
        this.custPhoneNumber = custPhoneNumber;
    }

    public String getCustEmail() {
        return custEmail;
    }

    public void setCustEmail(String custEmail) {
        this.custEmail = custEmail;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public String getP01Status() {
        return p01Status;
    }

    /**
     * Accepts null, which replaces the Unavailable default, so callers that rely on a non-null
     * status must not pass null.
     */
    public void setP01Status(String p01Status) {
        this.p01Status = p01Status;
    }
}
