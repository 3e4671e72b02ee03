package net.midanex.sdk.util;

/**
 * A measured width and height.
 */
public class Dimension {
    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
