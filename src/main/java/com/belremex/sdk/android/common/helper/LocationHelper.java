package com.belremex.sdk.android.common.helper;

import android.content.Context;
import android.location.LocationManager;

public class LocationHelper {
    /**
     * True when the device has a GPS location provider.
     */
    public static boolean hasGPSDevice(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }
}
