package com.belremex.sdk.android.common.events;

/**
 * An event delivered on a pool thread of its own (onEventAsync).
 */
public interface AsyncEvent extends Event {
}
