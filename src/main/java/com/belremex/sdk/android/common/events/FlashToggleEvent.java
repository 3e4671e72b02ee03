/*
 * A main-thread event of type TOGGLE_FLASH that carries a FLASH_MODE, which stays null until
 * setFlashMode is called.
 */
package com.belremex.sdk.android.common.events;

public class FlashToggleEvent implements MainThreadEvent {
    private FLASH_MODE flashMode;

    @Override
    public EventType getType() {
        return EventType.TOGGLE_FLASH;
    }

    public FLASH_MODE getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(FLASH_MODE flashMode) {
        this.flashMode = flashMode;
    }
}
