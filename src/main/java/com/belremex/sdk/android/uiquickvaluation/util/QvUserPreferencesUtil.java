/*
 * Reads and writes boolean flags in one private SharedPreferences file, and gives the starting
 * photo collection key through RunTimeVariableProvider. Each absent flag reads as false.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;

/**
 * The quick-valuation user's preferences: which help dialogs were shown and whether the vehicle
 * has a third row of seats. Cleared on logout.
 */
public class QvUserPreferencesUtil {
    private static final String PREFERENCES = "QV_USER_PREFERENCES";
    private static final String KEY_SHOWN_HELP = "SHOWN_HELP_DIALOG";
    private static final String KEY_SHOWN_HELP_SALVOR = "SHOWN_HELP_DIALOG_SALVOR";
    private static final String KEY_THIRD_ROW = "THIRD_ROW";

    public static void saveShownHelpDialogFlag(Context context, boolean shown) {
        // apply writes to disk in the background; the new value is readable at once from the same
        // preferences.
        preferences(context).edit().putBoolean(KEY_SHOWN_HELP, shown).apply();
    }

    public static boolean getShownHelpDialogFlag(Context context) {
        // False until the flag is first saved, so the help dialog counts as not yet shown.
        return preferences(context).getBoolean(KEY_SHOWN_HELP, false);
    }

    public static void saveShownHelpDialogFlagSalvor(Context context, boolean shown) {
        preferences(context).edit().putBoolean(KEY_SHOWN_HELP_SALVOR, shown).apply();
    }

    public static boolean getShownHelpDialogFlagSalvor(Context context) {
        return preferences(context).getBoolean(KEY_SHOWN_HELP_SALVOR, false);
    }

    public static boolean getThirdRowFlagFromSp(Context context) {
        // No setter here writes this key, so it reads false unless something else writes the
        // THIRD_ROW key in this file.
        return preferences(context).getBoolean(KEY_THIRD_ROW, false);
    }

    /**
     * The claim's photo collection, the one capture starts in.
     */
    public static String getInitialCollectionKey(Context context) {
        // The key is saved first so the getter on the next line returns the value just set.
        RunTimeVariableProvider.saveImageCollectionKey(context);
        return RunTimeVariableProvider.getImageCollectionKey();
    }

    public static void clearAllUserValues(Context context) {
        // commit writes synchronously, so the cleared values are on disk before this method
        // returns.
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        // One named file in private mode, shared by every method here.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
