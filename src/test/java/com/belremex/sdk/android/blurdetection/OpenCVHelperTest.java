/*
 * Checks OpenCVHelper.evaluateBlur on two generated 160x120 pictures: one filled with a single
 * color is judged blurry, and one made of 8-pixel squares is not.
 */
package com.belremex.sdk.android.blurdetection;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenCVHelperTest {

    private static Boolean blurry(Bitmap picture) {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The result is read right after the call, so it is set only if evaluateBlur calls back
        // before returning; otherwise this gives null and the assertion fails.
        new OpenCVHelper().evaluateBlur(RuntimeEnvironment.getApplication(), picture, result::set);
        return result.get();
    }

    @Test
    public void aFlatPictureIsBlurryAndASharpOneIsNot() {
        Bitmap flat = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        flat.eraseColor(0xFF808080);
        assertEquals(Boolean.TRUE, blurry(flat));

        Bitmap checkerboard = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                // (x / 8 + y / 8) % 2 alternates the two colors in 8 by 8 squares: pixel (0,0)
                // gets the first color and (8,0) the second. That makes 20 squares across and 15
                // down.
                checkerboard.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        assertEquals(Boolean.FALSE, blurry(checkerboard));
    }
}
