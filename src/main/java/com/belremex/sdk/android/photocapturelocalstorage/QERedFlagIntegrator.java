package com.belremex.sdk.android.photocapturelocalstorage;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.belremex.sdk.android.common.handler.RedFlagIntegrator;

/**
 * Keeps what the red-flag check needs with the claim on the device: the VIN, its photo, whether the
 * VIN photo is skipped, and where the user was.
 */
public class QERedFlagIntegrator implements RedFlagIntegrator {

    public static final String PREFS = "red_flag_integration";

    @Override
    public void addRedFlagIntegration(Activity activity, String vin, String imagePath, boolean skipVinPhotoCapture, Location location) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("vin", vin)
                .putString("imagePath", imagePath)
                .putBoolean("skipVinPhotoCapture", skipVinPhotoCapture)
                .putString("location", location == null ? null : location.getLatitude() + "," + location.getLongitude())
                .apply();
    }
}
