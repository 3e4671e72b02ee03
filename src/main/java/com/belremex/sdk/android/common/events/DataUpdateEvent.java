/*
 * Data-less event implementing Event, not MainThreadEvent, reporting DATA_UPATE from a constant
 * field.
 */
package com.belremex.sdk.android.common.events;

public class DataUpdateEvent implements Event {
    private final EventType eventType = EventType.DATA_UPATE;


    @Override
    public EventType getType() {
        return eventType;
    }
}
