/*
 * Builds a single shared AndroidLogger on first use, under the class lock, and returns it to every
 * caller until reset clears it.
 */
package com.belremex.sdk.android.common.logging;

import android.util.Log;

/**
 * Hands out the process-wide logger, which writes to the Android log. reset() drops it, so the
 * next getLogger() builds a new one.
 */
public class SDKLoggerFactory {
    /**
     * Guarded by the class monitor, since both static methods are synchronized; this keeps two
     * threads from each building a logger.
     */
    private static SDKLogger logger;

    public static synchronized SDKLogger getLogger() {
        if (logger == null) {
            logger = new AndroidLogger();
        }
        return logger;
    }

    /**
     * Callers that kept the old logger go on using it; only later getLogger calls receive the new
     * one.
     */
    public static synchronized void reset() {
        logger = null;
    }

    /**
     * Each method passes msg through String.valueOf, so a null message is logged as the text
     * "null".
     */
    private static class AndroidLogger implements SDKLogger {
        @Override
        public void d(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        @Override
        public void v(String tag, String msg) {
            Log.v(tag, String.valueOf(msg));
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        @Override
        public void e(String tag, String msg, Throwable t) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }
}
