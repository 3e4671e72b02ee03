package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

/**
 * The quick valuation's values of the signed-in user, kept in their own preferences file.
 */
public class QvUserPreferencesUtil {

    private static final String QV_USER_PREFERENCES = "qv_user_preferences";

    /** Forgets all of them, at logout. */
    public static void clearAllUserValues(Context context) {
        context.getSharedPreferences(QV_USER_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
