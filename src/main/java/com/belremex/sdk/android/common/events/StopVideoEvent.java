/*
 * Data-less event that reports the STOP_VIDEO type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class StopVideoEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.STOP_VIDEO;
    }
}
