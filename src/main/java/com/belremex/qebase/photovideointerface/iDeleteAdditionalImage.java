package com.belremex.qebase.photovideointerface;

/**
 * Told by the photo grid when an additional photo has been deleted.
 */
public interface iDeleteAdditionalImage {
    void onDeletedAdditionalImage(boolean deleted);
}
