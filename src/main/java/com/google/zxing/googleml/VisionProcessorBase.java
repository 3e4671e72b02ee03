package com.google.zxing.googleml;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.client.android.ViewfinderView;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base class, to be implemented by apps which support ML Kit Vision APIs like Text
 * Recognition, Barcode Scanning and others.
 *
 * @param <T> The type of the detected feature.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    private static final String TAG = "VisionProcessorBase";
    // Set while a frame is being processed; new frames are dropped meanwhile.
    private final AtomicBoolean shouldThrottle = new AtomicBoolean(false);

    public VisionProcessorBase() {
    }

    @Override
    public void process(ByteBuffer data, final FrameMetadata frameMetadata,
                        final ViewfinderView graphicOverlay) {
        // Frames that arrive while a detection is in flight are dropped, not queued, so detection
        // never backs up behind the camera.
        if (shouldThrottle.get()) {
            return;
        }
        // The buffer is read as NV21 using the width, height and rotation from frameMetadata, so
        // these must describe this exact buffer.
        InputImage image =
                InputImage.fromByteBuffer(
                        data,
                        frameMetadata.getWidth(),
                        frameMetadata.getHeight(),
                        frameMetadata.getRotation(),
                        InputImage.IMAGE_FORMAT_NV21);
        detectInVisionImage(image, frameMetadata, graphicOverlay);
    }

    @Override
    public void process(ByteBuffer data, final FrameMetadata frameMetadata,
                        final ViewfinderView graphicOverlay, SourceData sourceData) {
        if (shouldThrottle.get()) {
            return;
        }
        // A buffer the image can't be built from is logged and the frame skipped. The throttle
        // stays clear because detection never started.
        try {

            InputImage image =
                    InputImage.fromByteBuffer(
                            data,
                            frameMetadata.getWidth(),
                            frameMetadata.getHeight(),
                            frameMetadata.getRotation(),
                            InputImage.IMAGE_FORMAT_NV21);
            detectInVisionImage(image, frameMetadata, graphicOverlay, sourceData);

        } catch (IllegalArgumentException iea) {

            Log.e(TAG, "iea :" + iea.getMessage());

        }

    }

    // ----------------Code for processing single still image----------------------------------------
    @Override
    public void process(Bitmap bitmap, final ViewfinderView graphicOverlay) {
        if (shouldThrottle.get()) {
            return;
        }
        // Rotation 0 treats the bitmap as already upright.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        // A still bitmap has no frame metadata, so subclasses get null here.
        detectInVisionImage(image, /* frameMetadata= */ null, graphicOverlay);
    }

    @Override
    public void process(
            Image image,
            int rotation,
            final ViewfinderView graphicOverlay) {
        if (shouldThrottle.get()) {
            return;
        }
        // Only the size is recorded. Rotation goes straight to InputImage instead of into the
        // metadata.
        FrameMetadata frameMetadata =
                new FrameMetadata.Builder()
                        .setWidth(image.getWidth())
                        .setHeight(image.getHeight())
                        .build();

        detectInVisionImage(InputImage.fromMediaImage(image, rotation), frameMetadata, graphicOverlay);
    }

    /**
     * Starts asynchronous detection and holds off further input until its task completes.
     */
    private void detectInVisionImage(final InputImage image, final FrameMetadata frameMetadata,
                                     final ViewfinderView graphicOverlay) {
        // Both listeners clear the throttle, so a failed frame never blocks the frames after it.
        detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<T>() {
                            @Override
                            public void onSuccess(T results) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onSuccess(results, frameMetadata,
                                        graphicOverlay);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onFailure(e);
                            }
                        });
        // Begin throttling until this frame of input has been processed, either in onSuccess or
        // onFailure.
        shouldThrottle.set(true);
    }

    // Overloaded method to transfer the SourceData object
    private void detectInVisionImage(final InputImage image,
                                     final FrameMetadata frameMetadata,
                                     final ViewfinderView graphicOverlay,
                                     final SourceData sourceData) {
        // Same flow as above, with sourceData captured so the success callback receives it
        // unchanged.
        detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<T>() {
                            @Override
                            public void onSuccess(T results) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onSuccess(results, frameMetadata, graphicOverlay,
                                        sourceData);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onFailure(e);
                            }
                        });
        // Begin throttling until this frame of input has been processed, either in onSuccess or
        // onFailure.
        shouldThrottle.set(true);
    }

    /**
     * Only logs. Subclasses override it to close their detector and then call this.
     */
    @Override
    public void stop() {
        Log.e(TAG, "stop()");
    }

    /**
     * Returns the detection task. Its completion, whether success or failure, is what releases the
     * throttle.
     */
    protected abstract Task<T> detectInImage(InputImage image);

    /**
     * Callback that executes with a successful detection result.
     *
     * @param results         The object containing the detection results
     * @param frameMetadata   The information about frame size, rotation degree, etc
     * @param graphicOverlay  The graphic overlay to associate with the result
     */
    protected abstract void onSuccess(
            T results,
            FrameMetadata frameMetadata,
            ViewfinderView graphicOverlay);

    /**
     * Overloaded Callback that executes with a successful detection result.
     *
     * @param results         The object containing the detection results
     * @param frameMetadata   The information about frame size, rotation degree, etc
     * @param graphicOverlay  The graphic overlay to associate with the result
     * @param sourceData      Source data of the processed frame
     */
    protected abstract void onSuccess(
            T results,
            FrameMetadata frameMetadata,
            ViewfinderView graphicOverlay,
            SourceData sourceData);

    /**
     * Runs after the throttle is cleared, so new frames are already being accepted.
     */
    protected abstract void onFailure(Exception e);
}
