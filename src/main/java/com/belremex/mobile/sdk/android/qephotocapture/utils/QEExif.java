/*
 * Parses the EXIF data of a JPEG held in memory and turns its orientation tag into degrees, so the
 * caller can tell how far the image must be turned.
 */
package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the orientation a JPEG's EXIF data gives.
 */
public final class QEExif {

    private QEExif() {
    }

    /** The rotation in degrees (0, 90, 180 or 270); 0 when the JPEG carries none. */
    public static int getOrientation(byte[] jpeg) {
        try {
            // With no orientation tag, ORIENTATION_NORMAL is used, which falls to 0.
            int orientation = new ExifInterface(new ByteArrayInputStream(jpeg))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // The normal, flipped and transposed values all map to 0; only the three pure
                // rotations give a turn.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Data that cannot be parsed counts as unrotated.
            return 0;
        }
    }
}
