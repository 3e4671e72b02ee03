package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is known of one stored photo; its bytes are kept apart, as ImageData and ImageThumbnail
 * under the same id. Ordered by its order in the collection.
 */
public class ImageMetadata implements Serializable, Comparable<ImageMetadata> {
    private String id;
    private String collectionId;
    private int order;
    private String name;
    private String description;
    private String angle;
    private String comment;
    private IMAGE_TYPE type;
    private String latitude;
    private String longitude;
    private String retakeEnabledFlag;
    private int imageUploadOrder;
    private boolean highRes;
    private long lastModified;
    private long lastUploaded;
    private List<Long> uploadTimeStamps;

    /**
     * The id of the photo at the given order of a collection.
     */
    public static String generateId(String collectionId, int order) {
        return collectionId + "_" + order;
    }

    /**
     * The id set, else the one its collection and order give: a photo is saved under getId() and
     * looked up under generateId(collectionId, order).
     */
    public String getId() {
        return id != null ? id : generateId(collectionId, order);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public IMAGE_TYPE getType() {
        return type;
    }

    public void setType(IMAGE_TYPE type) {
        this.type = type;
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

    public String getRetakeEnabledFlag() {
        return retakeEnabledFlag;
    }

    public void setRetakeEnabledFlag(String retakeEnabledFlag) {
        this.retakeEnabledFlag = retakeEnabledFlag;
    }

    public int getImageUploadOrder() {
        return imageUploadOrder;
    }

    public void setImageUploadOrder(int imageUploadOrder) {
        this.imageUploadOrder = imageUploadOrder;
    }

    public boolean isHighRes() {
        return highRes;
    }

    public void setHighRes(boolean highRes) {
        this.highRes = highRes;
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

    public void addUploadTimeStamp(long timeStamp) {
        if (uploadTimeStamps == null) {
            uploadTimeStamps = new ArrayList<>();
        }
        uploadTimeStamps.add(timeStamp);
    }

    /**
     * True when the photo was uploaded after its last change: a retake after an upload makes it
     * pending again.
     */
    public boolean isUploaded() {
        return lastUploaded > 0 && lastUploaded >= lastModified;
    }

    /**
     * True when some version of the photo was uploaded.
     */
    public boolean isPreviouslyUploaded() {
        return lastUploaded > 0;
    }

    /**
     * True when the photo was changed after it was uploaded.
     */
    public boolean isRetaken() {
        return isPreviouslyUploaded() && !isUploaded();
    }

    @Override
    public int compareTo(ImageMetadata other) {
        return Integer.compare(order, other.order);
    }
}
