package com.belremex.sdk.android.common.logging;
public interface SDKLogger { void d(String tag, String msg); void e(String tag, String msg); }
