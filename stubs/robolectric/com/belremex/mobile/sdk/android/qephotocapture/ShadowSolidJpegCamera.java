/*
 * Stand-in for the device camera under Robolectric (android.hardware.Camera; Robolectric's own shadow hands back an
 * empty picture): a still is a solid grey JPEG of the camera's picture size, with no EXIF rotation. Installed for
 * every Robolectric run by src/test/resources/robolectric.properties; the app keeps calling android.hardware.Camera.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowSolidJpegCamera extends ShadowCamera {

    /** The colour of the next still (opaque grey unless a test picks another). */
    public static int color = 0xFF808080;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        Camera.Size size = getParameters().getPictureSize();
        Bitmap still = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        still.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        still.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
