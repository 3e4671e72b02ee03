package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Progress of an upload of pending images: each image sent or failed, with the number still
 * pending, then the end of the upload.
 */
public interface OnUploadPendingImagesCallback {

    void onSuccess(ImageMetadata metadata, int pending);

    void onFailure(ImageMetadata metadata, String message, int pending);

    void onFinish(boolean allImagesUploaded);

    /**
     * A failure as the callback's message carries it (as JSON).
     */
    class MessageFormat {
        private String message;
        private String exception;
        private RESTErrorResponse source;
        private int statusCode;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getException() {
            return exception;
        }

        public void setException(String exception) {
            this.exception = exception;
        }

        public RESTErrorResponse getSource() {
            return source;
        }

        public void setSource(RESTErrorResponse source) {
            this.source = source;
        }
    }
}
