package com.belremex.mobile.sdk.android.qephotocapture.cmd;

import android.graphics.Point;

/**
 * A captured JPEG with the sizes the image processing tasks need: the picture size (x width, y
 * height), the screen size and the action bar height in pixels.
 */
public class QEProcessImageCMD {

    private final byte[] data;
    private final Point pictureSize;
    private final Point screenSize;
    private final int actionBarHeight;

    public QEProcessImageCMD(byte[] data, Point pictureSize, Point screenSize, int actionBarHeight) {
        this.data = data;
        this.pictureSize = pictureSize;
        this.screenSize = screenSize;
        this.actionBarHeight = actionBarHeight;
    }

    public byte[] getData() {
        return data;
    }

    public Point getPictureSize() {
        return pictureSize;
    }

    public Point getScreenSize() {
        return screenSize;
    }

    public int getActionBarHeight() {
        return actionBarHeight;
    }
}
