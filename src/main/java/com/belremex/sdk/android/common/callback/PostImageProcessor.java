package com.belremex.sdk.android.common.callback;

import android.graphics.Bitmap;

import com.belremex.sdk.android.common.LatLong;

/**
 * Gets each captured picture, once rotated, with the place it was taken.
 */
public interface PostImageProcessor {
    void process(Bitmap picture, LatLong latLong);
}
