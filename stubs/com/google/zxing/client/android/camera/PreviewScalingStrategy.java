/*
 * Stand-in for zxing-android-embedded's PreviewScalingStrategy under the package the VIN scaling strategy imports
 * (com.google.zxing.client.android.camera): a served com.journeyapps PreviewScalingStrategy, so the barcode view takes
 * it, whose scalePreview hands the library's sizes on to the subclass as com.google.zxing.client.android.Size.
 */
package com.google.zxing.client.android.camera;

import android.graphics.Rect;

import com.google.zxing.client.android.Size;

public abstract class PreviewScalingStrategy extends com.journeyapps.barcodescanner.camera.PreviewScalingStrategy {

    public abstract Rect scalePreview(Size previewSize, Size viewfinderSize);

    @Override
    public Rect scalePreview(com.journeyapps.barcodescanner.Size previewSize,
                             com.journeyapps.barcodescanner.Size viewfinderSize) {
        return scalePreview(asSize(previewSize), asSize(viewfinderSize));
    }

    private static Size asSize(com.journeyapps.barcodescanner.Size size) {
        if (size == null || size instanceof Size) return (Size) size;
        return new Size(size.width, size.height);
    }
}
