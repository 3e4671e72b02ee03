/*
 * Stand-in for ML Kit's InputImage (not served): keeps the frame's luminance, turned upright by the given rotation,
 * and hands it to the served zxing core as a LuminanceSource.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.nio.ByteBuffer;

/**
 * Unlike ML Kit, whose byte-buffer factory also takes YV12, this stub accepts NV21 only. Each
 * factory keeps just a luminance plane, and bitmaps are greyed with weights 299, 587 and 114 per
 * thousand. The plane is turned upright when built, copied once per 90 degrees, so a 640x480 frame
 * at 90 becomes 480x640.
 */
public class InputImage {

    /** android.graphics.ImageFormat.NV21 */
    public static final int IMAGE_FORMAT_NV21 = 17;

    private byte[] luminance;
    private int width;
    private int height;

    private InputImage(byte[] luminance, int width, int height, int rotationDegrees) {
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException("Invalid rotation: " + rotationDegrees);
        }
        this.luminance = luminance;
        this.width = width;
        this.height = height;
        for (int turn = 0; turn < rotationDegrees / 90; turn++) {
            rotateClockwise();
        }
    }

    /** An NV21 frame: its first width*height bytes are the luminance (Y) plane. */
    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height, int rotationDegrees,
                                            int format) {
        if (format != IMAGE_FORMAT_NV21) {
            throw new IllegalArgumentException("Unsupported image format: " + format);
        }
        if (width <= 0 || height <= 0 || byteBuffer.remaining() < width * height) {
            throw new IllegalArgumentException("Buffer too small for " + width + "x" + height);
        }
        byte[] y = new byte[width * height];
        byteBuffer.duplicate().get(y);
        return new InputImage(y, width, height, rotationDegrees);
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            y[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
        }
        return new InputImage(y, w, h, rotationDegrees);
    }

    /** A YUV camera image: its first plane is the luminance. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        int w = image.getWidth();
        int h = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] y = new byte[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                y[row * w + col] = buffer.get(row * plane.getRowStride() + col * plane.getPixelStride());
            }
        }
        return new InputImage(y, w, h, rotationDegrees);
    }

    /** The upright luminance, for the zxing decoders. */
    public LuminanceSource toLuminanceSource() {
        return new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
    }

    private void rotateClockwise() {
        byte[] turned = new byte[luminance.length];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                turned[col * height + (height - 1 - row)] = luminance[row * width + col];
            }
        }
        luminance = turned;
        int w = width;
        width = height;
        height = w;
    }
}
