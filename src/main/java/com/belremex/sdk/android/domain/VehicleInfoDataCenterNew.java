/*
 * Wraps a list of StdVehicleDetails under the property name stdVehicleV2; the list is null until
 * set and is kept and returned by reference.
 */
package com.belremex.sdk.android.domain;

import com.belremex.sdk.android.dto.StdVehicleDetails;

import java.util.List;

public class VehicleInfoDataCenterNew {

List<StdVehicleDetails> stdVehicleV2;

public List<StdVehicleDetails> getStdVehicleV2() {
return stdVehicleV2;
}

public void setStdVehicleV2(List<StdVehicleDetails> stdVehicleV2) {
this.stdVehicleV2 = stdVehicleV2;
}

}
