/*
 * Stand-in for the legacy Places API entry point (com.google.android.gms.location.places, not served): makes the
 * stand-in GeoDataClient.
 */
package com.google.android.gms.location.places;

import android.content.Context;

public class Places {

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
