/*
 * A main-thread event of type DISPLAY_PICTURE that carries a bitmap, the LatLong where it was
 * taken and a blur flag held as an int. Until their setters run, the fields are null, null and 0.
 */
package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

import com.belremex.sdk.android.common.LatLong;

public class DisplayPictureEvent implements MainThreadEvent {
    private Bitmap pictureData;
    private LatLong latLong;
    /**
     * An int here, unlike the boolean in UsePictureEvent; the default 0 reads as not blurry.
     */
    private int blur;

    @Override
    public EventType getType() {
        return EventType.DISPLAY_PICTURE;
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

    /**
     * The LatLong is stored as given, so later changes made to that same object show through this
     * event.
     */
    public void setLatLong(LatLong latLong) {
        this.latLong = latLong;
    }

    /**
     * 1 when the blur check found the picture blurry, else 0.
     */
    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }
}
