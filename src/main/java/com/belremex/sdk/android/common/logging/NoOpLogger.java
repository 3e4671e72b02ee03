package com.belremex.sdk.android.common.logging;

/**
 * Drops every message. Used where logging is not allowed (no storage permission).
 */
public class NoOpLogger implements SDKLogger {
    @Override
    public void d(String tag, String msg) {
    }

    @Override
    public void i(String tag, String msg) {
    }

    @Override
    public void w(String tag, String msg) {
    }

    @Override
    public void v(String tag, String msg) {
    }

    @Override
    public void e(String tag, String msg) {
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
    }
}
