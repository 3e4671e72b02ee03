/*
 * Wraps the list of VideoCall records; the getter hands back the stored list itself, and it is
 * null until set.
 */
package com.belremex.sdk.android.domain.videochat;

import java.io.Serializable;
import java.util.List;

/**
 * The video calls of a claim.
 */
public class VideoCallHistory implements Serializable {
    private List<VideoCall> videoCallList;

    public List<VideoCall> getVideoCallList() {
        return videoCallList;
    }

    public void setVideoCallList(List<VideoCall> videoCallList) {
        this.videoCallList = videoCallList;
    }
}
