/*
 * Data-less event that reports the MULTI_MODE_CONTINUE type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class MultiModeContinueEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.MULTI_MODE_CONTINUE;
    }
}
