/*
 * A serializable holder for the videos kept under one collection key. The list starts null rather
 * than empty, so readers must check it before iterating.
 */
package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The videos stored under one collection key.
 */
public class VideoCollection implements Serializable {
    private List<VideoItem> videos;

    public List<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
    }
}
