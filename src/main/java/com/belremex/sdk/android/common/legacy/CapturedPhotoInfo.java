/*
 * Serializable record of one stored photo: its id, position, labels, type, timestamps, location as
 * text and upload flags. It has only getters and setters, so every rule about these values is kept
 * by the code that fills it.
 */
package com.belremex.sdk.android.common.legacy;

import com.belremex.sdk.android.domain.IMAGE_TYPE;
import java.io.Serializable;

/**
 * A stored photo as the review and upload screens list it.
 */
public class CapturedPhotoInfo implements Serializable {
    /**
     * The id is a String here, while CarouselItem and SavePhotoItem use int ids.
     */
    private String id;
    /**
     * Position of the photo in the list; this class does not sort by it.
     */
    private int order;
    private String name;
    private String description;
    private String angle;
    private String comment;
    private IMAGE_TYPE type;
    /**
     * ImageItem.isUploaded counts a photo as uploaded when lastUploaded is positive and not
     * earlier than lastModified; this class stores both values but does not apply that rule.
     */
    private long lastModified;
    private long lastUploaded;
    /**
     * Latitude and longitude are held as strings here, while SavePhotoItem holds them as doubles,
     * so code that copies between the two must convert them.
     */
    private String latitude;
    private String longitude;
    /**
     * These three upload flags are set one at a time, and nothing keeps them consistent; setting
     * one leaves the others unchanged.
     */
    private boolean previouslyUploaded;
    private boolean retaken;
    private boolean uploaded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean isPreviouslyUploaded() {
        return previouslyUploaded;
    }

    public void setPreviouslyUploaded(boolean previouslyUploaded) {
        this.previouslyUploaded = previouslyUploaded;
    }

    public boolean isRetaken() {
        return retaken;
    }

    public void setRetaken(boolean retaken) {
        this.retaken = retaken;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
