/*
 * Event that carries a Bitmap to the confirm step; pictureData stays null until setPictureData is
 * called, and shared instances keep it between posts.
 */
package com.belremex.sdk.android.common.events;

import android.graphics.Bitmap;

public class SwapToConfirm implements MainThreadEvent {
    private Bitmap       pictureData;

    @Override
    public EventType getType() {
        return EventType.SWAP_TO_CONFIRM;
    }

    public Bitmap getPictureData() {

        return pictureData;
    }

    public void setPictureData(final Bitmap pictureData) {

        this.pictureData = pictureData;
    }
}
