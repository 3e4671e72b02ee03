package com.belremex.sdk.android.common;

/**
 * A position where a picture was taken; (0, 0) until one is known.
 */
public class LatLong {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void copyFrom(LatLong other) {
        this.latitude = other.latitude;
        this.longitude = other.longitude;
    }
}
