/*
 * A main-thread event of type USE_PICTURE that carries the bitmap, its LatLong and whether it is
 * blurry. Until set, these are null, null and false.
 */
package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

import com.belremex.sdk.android.common.LatLong;

public class UsePictureEvent implements MainThreadEvent {
    private Bitmap pictureData;
    private LatLong latLong;
    /**
     * A boolean here, whereas DisplayPictureEvent holds its blur flag as an int.
     */
    private boolean blur;

    @Override
    public EventType getType() {
        return EventType.USE_PICTURE;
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

    public boolean isBlur() {
        return blur;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }
}
