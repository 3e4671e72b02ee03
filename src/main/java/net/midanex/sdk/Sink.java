package net.midanex.sdk;

import android.graphics.Bitmap;

/**
 * Where media produced on the device goes.
 */
public final class Sink {

    private Sink() {
    }

    /**
     * The factor (at most 1) that brings a width x height image within maxPixels pixels.
     */
    public static double scalingFactor(int width, int height, int maxPixels) {
        return Math.min(1.0d, Math.sqrt(maxPixels / ((double) width * height)));
    }

    /**
     * Takes the screen-share images; called off the main thread.
     */
    public interface Screenshare {
        /**
         * @return whether the image was sent
         */
        boolean push(Bitmap bitmap);
    }
}
