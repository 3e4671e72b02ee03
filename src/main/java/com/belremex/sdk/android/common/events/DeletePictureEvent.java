/*
 * Data-less event that reports the DELETE_PICTURE type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class DeletePictureEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.DELETE_PICTURE;
    }
}
