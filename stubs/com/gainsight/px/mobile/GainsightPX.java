package com.gainsight.px.mobile;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Gainsight PX analytics SDK (not served by any registry): only the members the
 * app calls. Nothing is sent anywhere; its logger writes to the Android log.
 */
public class GainsightPX {

    private static GainsightPX instance;

    private GainsightPX() {
    }

    public static synchronized GainsightPX with(Context context) {
        if (instance == null) {
            instance = new GainsightPX();
        }
        return instance;
    }

    public Logger logger(String tag) {
        return new Logger(tag);
    }

    /**
     * Writes to the Android log under its tag.
     */
    public static class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String message) {
            Log.d(tag, message);
        }
    }

    /**
     * Told of each engagement shown; returns whether it was handled.
     */
    public interface EngagementCallback {
        boolean onCallback(EngagementMetaData engagementMetaData);
    }

    /**
     * Told of the SDK's own exceptions.
     */
    public interface ExceptionHandler {
        void onExceptionOccurred(String location, ValueMap valueMap, String message);
    }
}
