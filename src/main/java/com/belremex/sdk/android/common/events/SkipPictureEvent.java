/*
 * A main-thread event with no payload, recognised by its type, SKIP_PICTURE.
 */
package com.belremex.sdk.android.common.events;

public class SkipPictureEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.SKIP_PICTURE;
    }
}
