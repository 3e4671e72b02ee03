/*
 * Sorts photo metadata ascending by upload order, so orders 3, 1, 2 become 1, 2, 3.
 */
package com.belremex.sdk.android.services.ext;

import com.belremex.sdk.android.domain.ImageMetadata;

import java.util.Comparator;

/**
 * Orders photos by their upload order, lowest first.
 */
public class ImageUploadOrderComparator implements Comparator<ImageMetadata> {
    @Override
    public int compare(ImageMetadata first, ImageMetadata second) {
        // Integer.compare, unlike subtraction, cannot overflow for extreme values such as
        // Integer.MIN_VALUE.
        return Integer.compare(first.getImageUploadOrder(), second.getImageUploadOrder());
    }
}
