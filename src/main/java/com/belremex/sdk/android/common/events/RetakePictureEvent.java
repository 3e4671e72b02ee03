/*
 * A main-thread event with no payload, recognised by its type, RETAKE_PICTURE.
 */
package com.belremex.sdk.android.common.events;

public class RetakePictureEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.RETAKE_PICTURE;
    }
}
