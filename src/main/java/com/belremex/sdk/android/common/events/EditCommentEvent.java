/*
 * Data-less event that reports the EDIT_COMMENT type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class EditCommentEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.EDIT_COMMENT;
    }
}
