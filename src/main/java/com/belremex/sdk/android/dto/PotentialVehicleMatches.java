/*
 * Carries the SelectedVehicleInfo candidates as one list; it is null until setInfos runs, and the
 * getter returns that same list.
 */
package com.belremex.sdk.android.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The vehicles a VIN decode matched.
 */
public class PotentialVehicleMatches implements Serializable {

    private List<SelectedVehicleInfo> infos;

    public List<SelectedVehicleInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<SelectedVehicleInfo> infos) {
        this.infos = infos;
    }
}
