package com.belremex.sdk.android.uivideocapture;

import android.content.Context;

/**
 * Remembers whether the video help clip has been watched through once.
 */
public class VideoCaptureUtils {
    private static final String PREFS = "video_capture";
    private static final String KEY_HELP_WATCHED = "help_video_watched";

    /** True until the help clip has played to its end once. */
    public static boolean getFirstTimeVideoFlag(Context context) {
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_HELP_WATCHED, false);
    }

    public static void saveFirstTimeFlag(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_HELP_WATCHED, true).apply();
    }
}
