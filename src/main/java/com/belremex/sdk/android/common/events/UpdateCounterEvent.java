/*
 * Data-less event that reports the UPDATE_COUNTER type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class UpdateCounterEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.UPDATE_COUNTER;
    }
}
