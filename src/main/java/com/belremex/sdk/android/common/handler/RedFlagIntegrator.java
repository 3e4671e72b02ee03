package com.belremex.sdk.android.common.handler;

import android.app.Activity;
import android.location.Location;

/**
 * Hands the scanned VIN, its photo and the place to the red-flag (fraud) check.
 */
public interface RedFlagIntegrator {
    void addRedFlagIntegration(Activity activity, String vin, String imagePath, boolean skipVinPhotoCapture, Location location);
}
