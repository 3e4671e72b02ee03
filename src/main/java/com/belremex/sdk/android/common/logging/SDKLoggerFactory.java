package com.belremex.sdk.android.common.logging;
public class SDKLoggerFactory { public static SDKLogger getLogger() { return new SDKLogger() { public void d(String t, String m) {} public void e(String t, String m) {} }; } }
