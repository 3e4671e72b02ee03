/*
 * A main-thread event with no payload, recognised by its type, SHOW_HELP_OVERLAY.
 */
package com.belremex.sdk.android.common.events;

public class ShowHelpOverlayEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.SHOW_HELP_OVERLAY;
    }
}
