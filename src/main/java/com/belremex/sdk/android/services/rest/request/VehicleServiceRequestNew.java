/*
 * Request bean holding only a VIN, which stays null until setVin is called.
 */
package com.belremex.sdk.android.services.rest.request;

public class VehicleServiceRequestNew {
    String vin;

    public VehicleServiceRequestNew() {
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

}
