/*
 * Serializable holder for one carousel photo's overlay content: header, title and description
 * text, two int image ids and an int array of help drawables, reached through
 * CarouselItem.getOverlayParameters.
 */
package com.belremex.sdk.android.common.legacy;

import java.io.Serializable;

/**
 * What the help overlay and the camera overlay of one carousel photo show.
 */
public class OverlayParameters implements Serializable {
    private String header;
    private String title;
    private String description;
    /**
     * Ids are stored as given, and this class does not check them for zero or other invalid
     * values.
     */
    private int imageId;
    private int camOverlayImageId;
    /**
     * The getter returns the stored array and the setter keeps the array it is given, not a copy,
     * so a change made through either reference is shared.
     */
    private int[] multiImageHelpDrawables;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getCamOverlayImageId() {
        return camOverlayImageId;
    }

    public void setCamOverlayImageId(int camOverlayImageId) {
        this.camOverlayImageId = camOverlayImageId;
    }

    public int[] getMultiImageHelpDrawables() {
        return multiImageHelpDrawables;
    }

    public void setMultiImageHelpDrawables(int[] multiImageHelpDrawables) {
        this.multiImageHelpDrawables = multiImageHelpDrawables;
    }
}
