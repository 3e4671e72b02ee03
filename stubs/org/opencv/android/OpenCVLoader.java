/*
 * Stand-in for OpenCV for Android's OpenCVLoader (the Android glue is not served for the JVM): hands on to the served
 * org.openpnp opencv, whose jar carries the natives for Linux x86_64 and Arm and loads them (nu.pattern.OpenCV).
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class OpenCVLoader {

    private static final String TAG = "OpenCVLoader";
    private static Boolean loaded;

    /** Loads the natives once; true when they are loaded. */
    public static synchronized boolean initDebug() {
        if (loaded == null) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                Log.e(TAG, "OpenCV natives not loaded", e);
                loaded = false;
            }
        }
        return loaded;
    }

    /** Loads the natives (the version asked for is whichever the served jar holds) and reports to the callback. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean success = initDebug();
        callback.onManagerConnected(success ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return success;
    }
}
