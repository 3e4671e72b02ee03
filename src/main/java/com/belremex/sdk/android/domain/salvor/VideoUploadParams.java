/*
 * Immutable holder of fourteen video upload values. Every field is final and set once by a
 * package-private constructor, so code outside this package creates instances only through the
 * builder. Size and duration are ints and the rest are strings, so bitrate, coordinates and
 * timestamps arrive already formatted by the caller.
 */
package com.belremex.sdk.android.domain.salvor;

import java.io.Serializable;

/**
 * Metadata sent with a salvor video upload as form fields (built by VideoUploadParamsBuilder).
 */
public class VideoUploadParams implements Serializable {
    private final String name;
    private final String label;
    private final String additionaldescription;
    /**
     * An int: values above Integer.MAX_VALUE (2,147,483,647) cannot be stored, so a long length
     * has to be narrowed by the caller first.
     */
    private final int size;
    private final String bitrateUnit;
    private final String createdDate;
    private final String latitiude;
    private final String longitude;
    private final String type;
    private final String videotakenplace;
    private final String videocapturedtimestamp;
    private final String resolution;
    private final String bitrate;
    private final int duration;

    /**
     * The parameter order must match the argument order in
     * VideoUploadParamsBuilder.createVideoUploadParams, because many neighbouring parameters share
     * the String type and a swap would still compile.
     */
    VideoUploadParams(String name, String label, String additionaldescription, int size, String bitrateUnit, String createdDate, String latitiude, String longitude, String type, String videotakenplace, String videocapturedtimestamp, String resolution, String bitrate, int duration) {
        this.name = name;
        this.label = label;
        this.additionaldescription = additionaldescription;
        this.size = size;
        this.bitrateUnit = bitrateUnit;
        this.createdDate = createdDate;
        this.latitiude = latitiude;
        this.longitude = longitude;
        this.type = type;
        this.videotakenplace = videotakenplace;
        this.videocapturedtimestamp = videocapturedtimestamp;
        this.resolution = resolution;
        this.bitrate = bitrate;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getAdditionaldescription() {
        return additionaldescription;
    }

    public int getSize() {
        return size;
    }

    public String getBitrateUnit() {
        return bitrateUnit;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getLatitiude() {
        return latitiude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getType() {
        return type;
    }

    public String getVideotakenplace() {
        return videotakenplace;
    }

    public String getVideocapturedtimestamp() {
        return videocapturedtimestamp;
    }

    public String getResolution() {
        return resolution;
    }

    public String getBitrate() {
        return bitrate;
    }

    public int getDuration() {
        return duration;
    }
}
