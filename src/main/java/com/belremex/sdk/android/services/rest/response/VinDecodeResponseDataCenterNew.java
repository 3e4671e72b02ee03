package com.belremex.sdk.android.services.rest.response;

import com.belremex.sdk.android.dto.StdVehicleDetails;

import java.util.List;

/**
 * The vehicles a VIN decodes to; empty for a VIN that matches none.
 */
public class VinDecodeResponseDataCenterNew {

    private List<StdVehicleDetails> vehicles;

    public List<StdVehicleDetails> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<StdVehicleDetails> vehicles) {
        this.vehicles = vehicles;
    }
}
