/*
 * Wraps one item list, which stays null until a binder fills it.
 */
package com.belremex.sdk.android.domain.stp;

import java.util.List;

public class UniversalKeysForVehicle {

    private List<UniversalKeysForVehicleItem> universalKeysForVehicle;

    public List<UniversalKeysForVehicleItem> getUniversalKeysForVehicle() {
        return universalKeysForVehicle;
    }
}
