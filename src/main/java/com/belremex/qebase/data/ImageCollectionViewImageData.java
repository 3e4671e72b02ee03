package com.belremex.qebase.data;

/**
 * The images an image-collection screen shows, handed over through AppState.
 */
public class ImageCollectionViewImageData {
    private byte[][] imageData;

    public byte[][] getImageData() {
        return imageData;
    }

    public void setImageData(byte[][] imageData) {
        this.imageData = imageData;
    }
}
