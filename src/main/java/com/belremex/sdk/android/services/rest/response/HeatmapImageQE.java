package com.belremex.sdk.android.services.rest.response;

import java.io.Serializable;

/**
 * One page of the estimate's damage heatmap: its label and its image.
 */
public class HeatmapImageQE implements Serializable {
    private String label;
    private byte[] image;

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public byte[] getImage() { return image; }

    public void setImage(byte[] image) { this.image = image; }
}
