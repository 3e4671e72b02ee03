/*
 * Carries one new photo from capture to saving: an int id, the full-size and thumbnail image
 * bytes, coordinates as doubles, and a comment.
 */
package com.belremex.sdk.android.common.legacy;

/**
 * A photo just taken, as the capture screens hand it to be saved.
 */
public class SavePhotoItem {
    private int id;
    /**
     * Both byte arrays are stored and returned by reference, so a caller that changes an array
     * after setting it also changes the data to be saved.
     */
    private byte[] fullSizeImage;
    private byte[] thumbnail;
    /**
     * Coordinates stay at 0.0 when they are never set.
     */
    private double latitude;
    private double longitude;
    private String comment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getFullSizeImage() {
        return fullSizeImage;
    }

    public void setFullSizeImage(byte[] fullSizeImage) {
        this.fullSizeImage = fullSizeImage;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
