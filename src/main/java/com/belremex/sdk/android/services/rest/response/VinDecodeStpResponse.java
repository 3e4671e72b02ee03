package com.belremex.sdk.android.services.rest.response;

import com.belremex.sdk.android.domain.StdVehicleV2;

import java.util.List;

/**
 * The standard vehicles a VIN decodes to in the straight-through flow.
 */
public class VinDecodeStpResponse {

    private List<StdVehicleV2> vehicles;

    public List<StdVehicleV2> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<StdVehicleV2> vehicles) {
        this.vehicles = vehicles;
    }
}
