/*
 * Data-less event that reports the RECORD_VIDEO type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class RecordVideoEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.RECORD_VIDEO;
    }
}
