/*
 * A main-thread event of type DISPLAY_LAST_PICTURE that carries one bitmap, which is null until
 * setPictureData is called.
 */
package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

public class DisplayLastPictureEvent implements MainThreadEvent {
    private Bitmap pictureData;

    @Override
    public EventType getType() {
        return EventType.DISPLAY_LAST_PICTURE;
    }

    public Bitmap getPictureData() {
        return pictureData;
    }

    public void setPictureData(Bitmap pictureData) {
        this.pictureData = pictureData;
    }
}
