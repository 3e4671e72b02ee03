package com.belremex.sdk.android.common;

import com.belremex.sdk.android.common.legacy.CarouselItem;

/**
 * This class contains properties specific to an individual photo capture on the collection of photos that are part of a location.
 * The base CarouselItem class contains all the relevant photo information.
 */
public class PhotoCaptureItem extends CarouselItem {

    /**
     * Reference key of the collection holding this capture. It stays null until set, with no
     * validation.
     */
    private String collectionRefKey;

    public String getCollectionRefKey() {
        return collectionRefKey;
    }

    public void setCollectionRefKey(String collectionRefKey) {
        this.collectionRefKey = collectionRefKey;
    }

}
