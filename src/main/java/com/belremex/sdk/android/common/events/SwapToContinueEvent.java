/*
 * A main-thread event of type SWAP_TO_CONTINUE that carries one bitmap and, unlike the retake and
 * use events, no LatLong.
 */
package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

public class SwapToContinueEvent implements MainThreadEvent {
    private Bitmap pictureData;

    @Override
    public EventType getType() {
        return EventType.SWAP_TO_CONTINUE;
    }

    public Bitmap getPictureData() {
        return pictureData;
    }

    public void setPictureData(Bitmap pictureData) {
        this.pictureData = pictureData;
    }
}
