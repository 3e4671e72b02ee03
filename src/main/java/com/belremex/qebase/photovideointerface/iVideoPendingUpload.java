package com.belremex.qebase.photovideointerface;

/**
 * Told by the video grid when a recorded video is still waiting for its upload.
 */
public interface iVideoPendingUpload {
    void onVideoFoundPendingUpload();
}
