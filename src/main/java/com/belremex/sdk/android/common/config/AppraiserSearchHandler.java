package com.belremex.sdk.android.common.config;

/**
 * Held by SDKConfigurator for an implementation to set; no code in the build calls its members yet.
 */
public interface AppraiserSearchHandler {
}
