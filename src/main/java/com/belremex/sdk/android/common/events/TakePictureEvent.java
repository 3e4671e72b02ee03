/*
 * A main-thread event with no payload, recognised by its type, TAKE_PICTURE.
 */
package com.belremex.sdk.android.common.events;

public class TakePictureEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.TAKE_PICTURE;
    }
}
