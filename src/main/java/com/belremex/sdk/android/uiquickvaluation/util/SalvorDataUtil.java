/*
 * Static helpers that carry one salvor inspection's state across screens; the class holds no
 * instance state of its own. Inspection flags and the odometer reading go to one SharedPreferences
 * file, and the yard number and guidance switches go to another, each reopened by name on every
 * call through inspection() or settings(). Writes use apply(), so a value is visible in memory at
 * once and reaches disk in the background. Vehicle matches and deletions go through dataService(),
 * which turns a failure to get the data service into a logged null, so those helpers then return
 * null or do nothing, without an error.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.services.data.DataService;

/**
 * The salvor's progress through an inspection (vehicle matches, VIN, odometer, options) and the
 * yard and photo guidance settings. The inspection's values are in the "SALVOR_INSPECTION"
 * preferences, which are cleared when another inspection begins; the matches are in the data
 * service's store.
 */
public class SalvorDataUtil {
    private static final String TAG = "SalvorDataUtil";
    private static final SDKLogger log = SDKLoggerFactory.getLogger();

    /**
     * Inspection values and settings live in two separate files, so clearing one file leaves the
     * other's keys untouched.
     */
    public static final String INSPECTION_PREFERENCES = "SALVOR_INSPECTION";
    private static final String SETTINGS_PREFERENCES = "SALVOR_SETTINGS";

    private static final String KEY_YARD_NUMBER = "CURRENT_YARD_NUMBER";
    private static final String KEY_PHOTO_GUIDANCE = "PHOTO_GUIDANCE_ENABLED";
    private static final String KEY_AUTO_PHOTO_GUIDANCE = "USER_AUTO_PHOTO_GUIDANCE";
    private static final String KEY_MATCHES = "SALVOR_VEHICLE_MATCHES";
    private static final String KEY_VIN_COMPLETE = "VIN_COMPLETE";
    private static final String KEY_ODOMETER = "ODOMETER";
    private static final String KEY_ODOMETER_NOT_VISIBLE = "ODOMETER_NOT_VISIBLE";
    private static final String KEY_ODOMETER_COMPLETE = "ODOMETER_COMPLETE";
    private static final String KEY_OPTIONS_COMPLETE = "OPTIONS_COMPLETE";

    public static void saveCurrentYardNumber(Context context, long yardNumber) {
        settings(context).edit().putLong(KEY_YARD_NUMBER, yardNumber).apply();
    }

    /**
     * The yard number entered last, or null before one was entered.
     */
    public static Long getCurrentYardNumber(Context context) {
        // contains() chooses between null and a value, so the 0 default is never returned: with
        // nothing saved the result is null, and after saveCurrentYardNumber(ctx, 0) it is 0L.
        return settings(context).contains(KEY_YARD_NUMBER) ? settings(context).getLong(KEY_YARD_NUMBER, 0) : null;
    }

    public static String getOdometerPhotoCollectionKey(Context context) {
        return "SALVOR_ODOMETER_PHOTOS";
    }

    public static String getVinPhotoCollectionKey(Context context) {
        return "SALVOR_VIN_PHOTOS";
    }

    public static void deleteKey(Context context, String key) {
        // The same key is removed twice, once from the persistence store and once as an image
        // collection; with no data service available, neither removal happens.
        DataService dataService = dataService(context);
        if (dataService != null) {
            dataService.getPersistenceService().delete(key);
            // a photo collection's key names it under the data service's own prefix
            dataService.deleteImageCollection(key);
        }
    }

    public static PotentialVehicleMatches retrieveMatches(Context context) {
        DataService dataService = dataService(context);
        // Yields null, without an exception, when the data service could not be obtained.
        return dataService == null ? null : dataService.getPersistenceService().find(KEY_MATCHES, PotentialVehicleMatches.class);
    }

    public static void saveMatches(Context context, PotentialVehicleMatches matches) {
        DataService dataService = dataService(context);
        // A missing data service drops the save without notice; dataService() has already logged
        // the cause.
        if (dataService != null) {
            dataService.getPersistenceService().save(KEY_MATCHES, matches);
        }
    }

    public static boolean getVinComplete(Context context) {
        return inspection(context).getBoolean(KEY_VIN_COMPLETE, false);
    }

    public static void saveVinComplete(Context context) {
        // Completion flags are only ever set to true here: saveVinComplete, saveOdometerComplete
        // and saveOptionsComplete have no counterpart in this class that resets them.
        inspection(context).edit().putBoolean(KEY_VIN_COMPLETE, true).apply();
    }

    /**
     * Null until a reading was saved.
     */
    public static Integer retrieveOdometer(Context context) {
        // Same contains() test as the yard number: an unsaved reading gives null, and a saved 0
        // gives 0.
        return inspection(context).contains(KEY_ODOMETER) ? inspection(context).getInt(KEY_ODOMETER, 0) : null;
    }

    public static void saveOdometer(Context context, int odometer) {
        inspection(context).edit().putInt(KEY_ODOMETER, odometer).apply();
    }

    public static boolean getOdometerNotVisible(Context context) {
        return inspection(context).getBoolean(KEY_ODOMETER_NOT_VISIBLE, false);
    }

    public static void saveOdometerNotVisible(Context context, boolean notVisible) {
        // Unlike the completion flags, this one can be switched back to false.
        inspection(context).edit().putBoolean(KEY_ODOMETER_NOT_VISIBLE, notVisible).apply();
    }

    public static void saveOdometerComplete(Context context) {
        inspection(context).edit().putBoolean(KEY_ODOMETER_COMPLETE, true).apply();
    }

    public static boolean getOdometerComplete(Context context) {
        return inspection(context).getBoolean(KEY_ODOMETER_COMPLETE, false);
    }

    public static boolean getOptionsComplete(Context context) {
        return inspection(context).getBoolean(KEY_OPTIONS_COMPLETE, false);
    }

    public static void saveOptionsComplete(Context context) {
        inspection(context).edit().putBoolean(KEY_OPTIONS_COMPLETE, true).apply();
    }

    public static boolean salvorPcModeEnabled(Context context) {
        // True only when QV_MODE.get(context) returns SALVOR; any other mode gives false.
        return QV_MODE.get(context) == QV_MODE.SALVOR;
    }

    /**
     * Whether help overlays may open by themselves at all.
     */
    public static boolean getPhotoGuidanceEnabled(Context context) {
        return settings(context).getBoolean(KEY_PHOTO_GUIDANCE, false);
    }

    public static void setPhotoGuidanceEnabled(Context context, boolean enabled) {
        settings(context).edit().putBoolean(KEY_PHOTO_GUIDANCE, enabled).apply();
    }

    /**
     * The user's choice to have help overlays open by themselves; on until turned off.
     */
    public static boolean getUserAutoPhotoGuidanceFlag(Context context) {
        return settings(context).getBoolean(KEY_AUTO_PHOTO_GUIDANCE, true);
    }

    public static void setUserAutoPhotoGuidanceFlag(Context context, boolean enabled) {
        settings(context).edit().putBoolean(KEY_AUTO_PHOTO_GUIDANCE, enabled).apply();
    }

    private static SharedPreferences inspection(Context context) {
        // Android keeps one SharedPreferences instance per file name in the process, so reopening
        // it on each call costs a lookup, not a disk read.
        return context.getSharedPreferences(INSPECTION_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static DataService dataService(Context context) {
        // Any exception from getInstance is logged and mapped to null, and every caller in this
        // class checks for that null before use.
        try {
            return DataService.getInstance(context);
        } catch (Exception e) {
            log.e(TAG, "dataService: " + e.getMessage(), e);
            return null;
        }
    }
}
