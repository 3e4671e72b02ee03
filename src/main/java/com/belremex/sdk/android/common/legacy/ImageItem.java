package com.belremex.sdk.android.common.legacy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belremex.sdk.android.domain.IMAGE_TYPE;

/**
 * One tile of a photo grid: a stored photo, or the "take a photo" tile (id TAKE_IMAGE_ID).
 */
public class ImageItem {
    public static final String TAKE_IMAGE_ID = "TAKE_IMAGE_ID";

    private String id;
    private Bitmap image;
    private String title;
    private String subtitle;
    private IMAGE_TYPE type;
    private int order;
    private long lastModified;
    private long lastUploaded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Shows the given JPEG (or other encoded image) instead.
     */
    public void updateBitmap(byte[] encodedImage) {
        this.image = BitmapFactory.decodeByteArray(encodedImage, 0, encodedImage.length);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public IMAGE_TYPE getType() {
        return type;
    }

    public void setType(IMAGE_TYPE type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastUploaded() {
        return lastUploaded;
    }

    public void setLastUploaded(long lastUploaded) {
        this.lastUploaded = lastUploaded;
    }

    /**
     * True when the photo was uploaded after its last change.
     */
    public boolean isUploaded() {
        return lastUploaded > 0 && lastUploaded >= lastModified;
    }

    /**
     * True for the "take a photo" tile.
     */
    public boolean isAddNewImage() {
        return TAKE_IMAGE_ID.equals(id);
    }
}
