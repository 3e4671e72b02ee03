/*
 * Stand-in for the Places SDK's RectangularBounds (not served): the area a search leans toward; the stand-in's
 * answers come from the typed text alone.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class RectangularBounds {

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds();
    }
}
