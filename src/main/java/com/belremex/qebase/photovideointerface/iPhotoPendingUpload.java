package com.belremex.qebase.photovideointerface;

/**
 * Told by the photo grids when a photo of the review is still waiting for its upload.
 */
public interface iPhotoPendingUpload {
    void onPhotoFoundPendingUpload(boolean foundPending);
}
