/*
 * Wraps a StdVehicle list that Jackson reads and writes under the JSON key vehicles.
 */
package com.belremex.sdk.android.domain.stp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class StdVehicles {
    @JsonProperty("vehicles")
    private List<StdVehicle> stdVehicle;


    public List<StdVehicle> getStdVehicle() {
        return stdVehicle;
    }
}
