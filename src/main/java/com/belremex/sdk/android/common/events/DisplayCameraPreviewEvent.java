/*
 * A main-thread event with no payload; subscribers recognise it by DISPLAY_CAMERA_PREVIEW.
 */
package com.belremex.sdk.android.common.events;

public class DisplayCameraPreviewEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.DISPLAY_CAMERA_PREVIEW;
    }
}
