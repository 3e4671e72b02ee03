package net.midanex.sdk;

import android.graphics.Bitmap;

/**
 * A video frame: a bitmap the engine draws into, of the format it was created for.
 */
public class Frame {
    public final int format;
    public Bitmap bitmap;

    private Frame(int format, Bitmap bitmap) {
        this.format = format;
        this.bitmap = bitmap;
    }

    public static Frame create(int format, int width, int height) {
        return new Frame(format, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * Replaces the bitmap by a new one of the given size and recycles the old one, so that views
     * holding the old bitmap see that the size has changed.
     */
    public void resizeBitmap(int width, int height) {
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        old.recycle();
    }

    @Override
    public String toString() {
        return "Frame{format=" + format + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
    }
}
