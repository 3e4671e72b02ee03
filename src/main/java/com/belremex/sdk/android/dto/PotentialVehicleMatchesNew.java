/*
 * Serializable wrapper of a SelectedVehicleInfoNew list; serializing it also requires the list and
 * each element to be Serializable.
 */
package com.belremex.sdk.android.dto;

import java.io.Serializable;
import java.util.List;

public class PotentialVehicleMatchesNew implements Serializable {

    private List<SelectedVehicleInfoNew> infos;

    public List<SelectedVehicleInfoNew> getInfos() {
        return infos;
    }

    public void setInfos(List<SelectedVehicleInfoNew> infos) {
        this.infos = infos;
    }


}
