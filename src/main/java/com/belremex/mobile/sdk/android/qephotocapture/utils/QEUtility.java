/*
 * Static helpers for the photo capture screens. A bold font and the display size are each loaded
 * once and cached in static fields for the life of the process. The permission and
 * location-provider checks query the system again on every call and return plain booleans.
 */
package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.view.Display;

import androidx.core.content.ContextCompat;

import com.belremex.sdk.android.qephotocapture.R;

public class QEUtility {

    /**
     * Our custom font typeface.
     */
    private static Typeface mBoldFontTypeface = null;
    /**
     * Stays null until the first getDeviceDisplayDimen call, then holds that measurement.
     */
    private static Point DisplaySize;

    /**
     * Gets the bold typeface from the asset file.
     */
    public static Typeface getBoldTypeface(Context context)
    {
        // Loaded lazily; after the first attempt the field is non-null whether loading worked or
        // not, so the asset is read at most once per process.
        if (mBoldFontTypeface == null)
        {
            try
            {
                mBoldFontTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.bold_font_path));
            }
            catch (Exception e)
            {
                // If we can not set the font face we will just use the default.
                if (mBoldFontTypeface == null)
                {
                    // The default typeface is cached as well, so a missing or unreadable font
                    // asset is not retried on later calls.
                    mBoldFontTypeface = Typeface.DEFAULT;
                }
            }
        }
        return mBoldFontTypeface;
    }


    public static Point getDeviceDisplayDimen(Activity activity) {
        // Measured from the first activity passed in; later calls ignore their argument and return
        // the same Point object, so a caller that writes to it changes what every later caller
        // gets.
        if(DisplaySize == null) {
            DisplaySize = new Point();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(DisplaySize);
        }
        return DisplaySize;
    }


    public static boolean isCameraPermissionEnabled(Context context) {
        // Only PERMISSION_GRANTED counts; any other result, such as a denial, gives false.
        return(ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isLocationPermissionEnabled(Context context) {
        return(ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isStoragePermissionEnabled(Context context) {
        return(ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    public static boolean isCallPhonePermissionEnabled(Context context) {

        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check the gps is enable or not
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkLocationProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isLocationEnabled(Context context) {
        boolean isNetworkLocationProvider = isNetworkLocationProviderEnabled(context);
        boolean isGps= isGPSEnabled(context);
        // True when at least one of the network or GPS providers is on; both are queried
        // regardless of the other's result.
        if(isGps || isNetworkLocationProvider) return true;
        return false;
    }

}
