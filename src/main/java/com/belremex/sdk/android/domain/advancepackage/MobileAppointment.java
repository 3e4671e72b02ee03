/*
 * A serializable pair: the appraiser code an appointment is with, and the appointment's start
 * time. The start time stays a string, so its format is whatever the caller supplies.
 */
package com.belremex.sdk.android.domain.advancepackage;

import java.io.Serializable;

/**
 * An appointment booked with the claim's appraiser.
 */
public class MobileAppointment implements Serializable {
    private String appraiserCode;
    private String appointmentStartTime;

    public String getAppraiserCode() { return appraiserCode; }

    public void setAppraiserCode(String appraiserCode) { this.appraiserCode = appraiserCode; }

    public String getAppointmentStartTime() { return appointmentStartTime; }

    public void setAppointmentStartTime(String appointmentStartTime) { this.appointmentStartTime = appointmentStartTime; }
}
