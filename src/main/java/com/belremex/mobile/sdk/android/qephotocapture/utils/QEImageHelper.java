package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * JPEG compression and resizing of captured pictures. Resized bitmaps are mutable, so a stamp
 * can be drawn on them.
 */
public final class QEImageHelper {

    private QEImageHelper() {
    }

    public static ByteArrayOutputStream compressAsJPEG(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out;
    }

    /** The bitmap scaled to height x width. */
    public static Bitmap resize(Bitmap bitmap, int height, int width) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The JPEG decoded and scaled to height x width; null when the data is no image. */
    public static Bitmap resize(byte[] jpeg, int height, int width) {
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return decoded == null ? null : resize(decoded, height, width);
    }
}
