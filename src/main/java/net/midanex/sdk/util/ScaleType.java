package net.midanex.sdk.util;

/**
 * How a frame is drawn into a view.
 */
public enum ScaleType {
    /**
     * The whole frame is shown, centred, keeping its aspect ratio.
     */
    FIT
}
