package com.belremex.sdk.android.servicesquickvaluation;

import com.belremex.sdk.android.domain.VideoItem;

/**
 * Told of each video QvVideoUploadManagerService uploads, with the number still pending.
 */
public interface QvOnUploadPendingVideosCallback {
    void onSuccess(VideoItem video, int pending);

    /**
     * The video is null when the failure came before a video was picked.
     */
    void onFailure(VideoItem video, String message, int pending);
}
