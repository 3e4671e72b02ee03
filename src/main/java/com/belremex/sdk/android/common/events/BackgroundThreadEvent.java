package com.belremex.sdk.android.common.events;

/**
 * An event delivered on EventBus's background thread (onEventBackgroundThread).
 */
public interface BackgroundThreadEvent extends Event {
}
