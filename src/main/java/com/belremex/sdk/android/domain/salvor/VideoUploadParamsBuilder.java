/*
 * Collects the fourteen VideoUploadParams values through chained setters, each of which stores its
 * argument and returns this builder, then createVideoUploadParams passes them to the
 * package-private constructor. Nothing is checked or required: an unset string reaches the params
 * as null, and an unset size or duration as 0. The builder keeps its state, so calling create
 * again yields a second instance with the same values, and a setter called between calls affects
 * only later instances.
 */
package com.belremex.sdk.android.domain.salvor;

/**
 * Fluent builder of VideoUploadParams.
 */
public class VideoUploadParamsBuilder {
    /**
     * Mutable staging fields mirroring VideoUploadParams one for one; they stay set until
     * overwritten.
     */
    private String name;
    private String label;
    private String additionaldescription;
    private int size;
    private String bitrateUnit;
    private String createdDate;
    private String latitiude;
    private String longitude;
    private String type;
    private String videotakenplace;
    private String videocapturedtimestamp;
    private String resolution;
    private String bitrate;
    private int duration;

    /**
     * Returns this, so calls chain; a second call replaces the earlier name.
     */
    public VideoUploadParamsBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public VideoUploadParamsBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public VideoUploadParamsBuilder setAdditionaldescription(String additionaldescription) {
        this.additionaldescription = additionaldescription;
        return this;
    }

    public VideoUploadParamsBuilder setSize(int size) {
        this.size = size;
        return this;
    }

    public VideoUploadParamsBuilder setBitrateUnit(String bitrateUnit) {
        this.bitrateUnit = bitrateUnit;
        return this;
    }

    public VideoUploadParamsBuilder setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    public VideoUploadParamsBuilder setLatitiude(String latitiude) {
        this.latitiude = latitiude;
        return this;
    }

    public VideoUploadParamsBuilder setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public VideoUploadParamsBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public VideoUploadParamsBuilder setVideotakenplace(String videotakenplace) {
        this.videotakenplace = videotakenplace;
        return this;
    }

    public VideoUploadParamsBuilder setVideocapturedtimestamp(String videocapturedtimestamp) {
        this.videocapturedtimestamp = videocapturedtimestamp;
        return this;
    }

    public VideoUploadParamsBuilder setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public VideoUploadParamsBuilder setBitrate(String bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public VideoUploadParamsBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public VideoUploadParams createVideoUploadParams() {
        // Arguments follow the constructor's declared order; adding a value means updating the
        // field list, a setter, this call and the constructor together.
        return new VideoUploadParams(name, label, additionaldescription, size, bitrateUnit, createdDate, latitiude, longitude, type, videotakenplace, videocapturedtimestamp, resolution, bitrate, duration);
    }
}
