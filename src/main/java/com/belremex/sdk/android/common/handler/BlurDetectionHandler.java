package com.belremex.sdk.android.common.handler;

import android.content.Context;
import android.graphics.Bitmap;

import com.belremex.sdk.android.common.callback.OnSuccess;

/**
 * Tells whether a picture is blurry: result.success(true) when it is.
 */
public interface BlurDetectionHandler {
    void evaluateBlur(Context context, Bitmap imageData, OnSuccess result);
}
