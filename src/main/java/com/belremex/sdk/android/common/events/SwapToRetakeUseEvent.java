/*
 * A main-thread event of type SWAP_TO_RETAKE_USE that carries the bitmap and its LatLong. It has
 * no blur field, unlike DisplayPictureEvent and UsePictureEvent. Both fields stay null until their
 * setters run.
 */
package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

import com.belremex.sdk.android.common.LatLong;

public class SwapToRetakeUseEvent implements MainThreadEvent {
    private Bitmap pictureData;
    private LatLong latLong;

    @Override
    public EventType getType() {
        return EventType.SWAP_TO_RETAKE_USE;
    }

    public Bitmap getPictureData() {
        return pictureData;
    }

    public void setPictureData(Bitmap pictureData) {
        this.pictureData = pictureData;
    }

    public LatLong getLatLong() {
        return latLong;
    }

    public void setLatLong(LatLong latLong) {
        this.latLong = latLong;
    }
}
