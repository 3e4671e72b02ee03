/*
 * Data-less event that reports the DELETE_PICTURE_COLLECTION type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class DeletePictureCollectionEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.DELETE_PICTURE_COLLECTION;
    }
}
