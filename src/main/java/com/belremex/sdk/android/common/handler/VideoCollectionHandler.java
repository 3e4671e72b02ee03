package com.belremex.sdk.android.common.handler;

/**
 * Held by SDKConfigurator for an implementation to set; the SDK calls none of its members yet.
 */
public interface VideoCollectionHandler {
}
