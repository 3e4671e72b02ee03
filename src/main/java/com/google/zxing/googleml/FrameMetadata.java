package com.google.zxing.googleml;

/**
 * Size and rotation of a camera frame.
 */
public class FrameMetadata {

    private final int width;
    private final int height;
    private final int rotation;

    private FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The rotation in degrees that turns the frame upright: the frames come upright. */
    public int getRotation() {
        return rotation;
    }

    public static class Builder {

        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FrameMetadata build() {
            return new FrameMetadata(width, height, 0);
        }
    }
}
