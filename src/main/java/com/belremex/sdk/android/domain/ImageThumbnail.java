package com.belremex.sdk.android.domain;

import java.io.Serializable;

/**
 * The thumbnail JPEG of a stored photo, under its metadata's id.
 */
public class ImageThumbnail implements Serializable {
    private String id;
    private byte[] thumbnail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }
}
