package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.servicesquickvaluation.QvVideoUploadManagerService;

/**
 * Progress of an upload of pending images: each image sent or failed, with the number still
 * pending, then the end of the upload.
 */
public interface OnUploadPendingImagesCallback {

    void onSuccess(ImageMetadata metadata, int pending);

    void onFailure(ImageMetadata metadata, String message, int pending);

    void onFinish(boolean allImagesUploaded);

    /**
     * A failure as the callback's message carries it (as JSON): the same payload the video
     * uploader sends.
     */
    class MessageFormat extends QvVideoUploadManagerService.MessageFormat {
    }
}
