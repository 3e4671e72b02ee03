/*
 * Holds one recorded video as a serializable record: where its file is, its thumbnail bytes, its
 * location, its encoding details and its upload bookkeeping. The lastModified and lastUploaded
 * fields together decide isUploaded. addUploadTimeStamp keeps a growing history of upload times,
 * and that list is created on first use.
 */
package com.belremex.sdk.android.domain;

import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A recorded damage video: where its file is, what it shows and when it was uploaded.
 */
public class VideoItem implements Serializable {
    private String id;
    private String title;
    private String subtitle;
    private VIDEO_TYPE type;
    /**
     * The thumbnail bytes live inside the record, so they are serialized along with it; the video
     * itself stays in the file at videoPath.
     */
    private byte[] thumbImage;
    private String videoPath;
    /**
     * Latitude and longitude are kept as strings exactly as the caller gives them; nothing here
     * parses or range-checks them.
     */
    private String latitude;
    private String longitude;
    /**
     * The bit rate and its unit are separate strings, so a reader needs both to interpret the
     * value.
     */
    private String videoBitRate;
    private String videoBitRateUnit;
    private long videoDuration;
    private String videoResolution;
    private long videoSize;
    /**
     * isUploaded compares this with lastUploaded; both default to 0.
     */
    private long lastModified;
    /**
     * A value of 0 means the video has never been uploaded, because isUploaded requires a positive
     * value here.
     */
    private long lastUploaded;
    /**
     * Null until addUploadTimeStamp or the setter assigns it, so getUploadTimeStamps can return
     * null.
     */
    private List<Long> uploadTimeStamps;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public VIDEO_TYPE getType() {
        return type;
    }

    public void setType(VIDEO_TYPE type) {
        this.type = type;
    }

    public byte[] getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(byte[] thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVideoBitRate() {
        return videoBitRate;
    }

    public void setVideoBitRate(String videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public String getVideoBitRateUnit() {
        return videoBitRateUnit;
    }

    public void setVideoBitRateUnit(String videoBitRateUnit) {
        this.videoBitRateUnit = videoBitRateUnit;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastUploaded() {
        return lastUploaded;
    }

    public void setLastUploaded(long lastUploaded) {
        this.lastUploaded = lastUploaded;
    }

    public List<Long> getUploadTimeStamps() {
        return uploadTimeStamps;
    }

    public void setUploadTimeStamps(List<Long> uploadTimeStamps) {
        this.uploadTimeStamps = uploadTimeStamps;
    }

    /**
     * Appends to the history and creates the list on the first call. Duplicates are not filtered,
     * so the same time added twice is recorded twice.
     */
    public void addUploadTimeStamp(long timeStamp) {
        if (uploadTimeStamps == null) {
            uploadTimeStamps = new ArrayList<>();
        }
        uploadTimeStamps.add(timeStamp);
    }

    /**
     * True when the video was uploaded after its last change.
     */
    public boolean isUploaded() {
        // With lastModified 100 and lastUploaded 100 this gives true, since a tie counts as
        // uploaded. A change at 150 makes it false until the next upload. lastUploaded 0 gives
        // false even when lastModified is also 0.
        return lastUploaded > 0 && lastUploaded >= lastModified;
    }
}
