package com.google.zxing.googleml;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.mlkit.common.MlKitException;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.client.android.ViewfinderView;

import java.nio.ByteBuffer;

/**
 * Common entry point for camera frames, bitmaps and media images. Implementations may drop input
 * that arrives while an earlier frame is still being detected.
 */
public interface VisionImageProcessor {

    /**
     * Processes an NV21 frame buffer.
     */
    void process(ByteBuffer data, FrameMetadata frameMetadata,
                 ViewfinderView graphicOverlay) throws MlKitException;

    /**
     * Same as the NV21 overload, but also carries the frame's SourceData through to the result.
     */
    void process(ByteBuffer data, FrameMetadata frameMetadata,
                 ViewfinderView graphicOverlay,
                 SourceData sourceData) throws MlKitException;

    void process(Bitmap bitmap, ViewfinderView graphicOverlay);

    /**
     * Processes a media image.
     *
     * @param image           the input image
     * @param graphicOverlay  the graphic overlay view
     * @param rotationDegrees rotation to apply on the image
     */
    void process(Image image, int rotationDegrees, ViewfinderView graphicOverlay);

    /**
     * Stops the underlying machine learning model and release resources.
     */
    void stop();
}
