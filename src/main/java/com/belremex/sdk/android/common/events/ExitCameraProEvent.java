/*
 * Data-less event that reports the EXIT_CAMERA_PRO type tag to subscribers.
 */
package com.belremex.sdk.android.common.events;

public class ExitCameraProEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.EXIT_CAMERA_PRO;
    }
}
