package com.belremex.sdk.android.uiquickvaluation.util;

/**
 * A place the address search suggested: its id and the text shown for it.
 */
public class GoogleLocationCache {
    private final String placeId;
    private final String description;

    public GoogleLocationCache(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }
}
