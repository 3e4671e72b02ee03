package com.belremex.sdk.android.common.logging;

/**
 * The SDK's logging surface: a tag and a message per call, as android.util.Log takes them.
 */
public interface SDKLogger {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void v(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
