package com.belremex.sdk.android.services.legacy;

import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.domain.VideoItem;

/**
 * Uploads the photos and videos a claim's capture left in the store.
 */
public interface CapturedPhotoService {

    /** Uploads every photo not uploaded yet, with the VIN on the last one. */
    void upload(String vin, OnUploadCallback callback);

    /** Uploads every recorded video not uploaded yet. */
    void uploadVideos(Long lastImageUploadTimestamp, OnUploadProgressCallback callback);

    interface OnUploadCallback {
        void onSuccess(CapturedPhotoInfo photoInfo, int pending);

        void onFinish(boolean success);

        void onFailure(CapturedPhotoInfo photoInfo, String message, int pending);
    }

    interface OnUploadProgressCallback {
        void onSuccess(VideoItem videoItem, int pending);

        void onFailure(VideoItem videoItem, String message, int pending);

        void onProgress(VideoItem videoItem, long bytesSent, long videoSize);
    }
}
