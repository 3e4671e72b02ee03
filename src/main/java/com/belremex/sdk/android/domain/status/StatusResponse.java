package com.belremex.sdk.android.domain.status;

import com.belremex.sdk.android.domain.retake.RequestVideo;
import com.belremex.sdk.android.domain.retake.RetakeImage;

import java.util.List;
import java.util.Map;

/**
 * A claim's processing status, the code of its valuation once one is ready, and the appraiser's open requests for
 * media: photos to retake by issue title, and a video.
 */
public class StatusResponse {

    public enum QESTATUS_CODE {
        QV_WAIT_IMG,
        ESTIMATE_READY,
        PAYMENT_REQUESTED,
        CLAIM_CANCELLED
    }

    private QESTATUS_CODE statusCode;
    private String tvrCode;
    private Map<String, List<RetakeImage>> issuePhotoList;
    private RequestVideo requestedVideo;

    public QESTATUS_CODE getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(QESTATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }

    public String getTvrCode() {
        return tvrCode;
    }

    public void setTvrCode(String tvrCode) {
        this.tvrCode = tvrCode;
    }

    public Map<String, List<RetakeImage>> getIssuePhotoList() {
        return issuePhotoList;
    }

    public void setIssuePhotoList(Map<String, List<RetakeImage>> issuePhotoList) {
        this.issuePhotoList = issuePhotoList;
    }

    public RequestVideo getRequestedVideo() {
        return requestedVideo;
    }

    public void setRequestedVideo(RequestVideo requestedVideo) {
        this.requestedVideo = requestedVideo;
    }
}
