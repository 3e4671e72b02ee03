/*
 * Data-less event that reports the TOGGLE_MULTI_MODE type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class ToggleMultiModeEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.TOGGLE_MULTI_MODE;
    }
}
