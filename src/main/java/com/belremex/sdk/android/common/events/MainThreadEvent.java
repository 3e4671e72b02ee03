package com.belremex.sdk.android.common.events;

/**
 * An event delivered on the main thread (onEventMainThread).
 */
public interface MainThreadEvent extends Event {
}
