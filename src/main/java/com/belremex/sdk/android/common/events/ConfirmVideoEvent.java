/*
 * Data-less event; subscribers tell it apart by class or its CONFIRM_VIDEO type.
 */
package com.belremex.sdk.android.common.events;

public class ConfirmVideoEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.CONFIRM_VIDEO;
    }
}
