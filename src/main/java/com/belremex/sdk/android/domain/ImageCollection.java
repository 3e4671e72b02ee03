package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The metadata of the photos stored under one collection key.
 */
public class ImageCollection implements Serializable {
    private List<ImageMetadata> images = new ArrayList<>();

    public List<ImageMetadata> getImages() {
        return images;
    }

    public void setImages(List<ImageMetadata> images) {
        this.images = images;
    }

    /** The image with the given id, or null. */
    public ImageMetadata getById(String id) {
        for (ImageMetadata image : getImages()) {
            if (image.getId() != null && image.getId().equals(id)) return image;
        }
        return null;
    }
}
