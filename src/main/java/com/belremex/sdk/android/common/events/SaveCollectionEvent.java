/*
 * Data-less event that reports the SAVE_COLLECTION type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class SaveCollectionEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.SAVE_COLLECTION;
    }
}
