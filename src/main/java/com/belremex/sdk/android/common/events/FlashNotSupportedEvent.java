/*
 * A main-thread event with no payload; its only content is its type, FLASH_NOT_SUPPORTED.
 */
package com.belremex.sdk.android.common.events;

public class FlashNotSupportedEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.FLASH_NOT_SUPPORTED;
    }
}
