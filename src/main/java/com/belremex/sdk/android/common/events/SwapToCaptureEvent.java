/*
 * A main-thread event with no payload, recognised by its type, SWAP_TO_CAPTURE.
 */
package com.belremex.sdk.android.common.events;

public class SwapToCaptureEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.SWAP_TO_CAPTURE;
    }
}
