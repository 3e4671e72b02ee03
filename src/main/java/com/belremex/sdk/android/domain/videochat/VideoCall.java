/*
 * Holds one call's contact string, a nullable Long duration and a primitive long date, with plain
 * getters and setters.
 */
package com.belremex.sdk.android.domain.videochat;

import java.io.Serializable;

/**
 * One video call with the adjuster.
 */
public class VideoCall implements Serializable {
    private String callContact;
    /**
     * Boxed, so a call without a known duration stays null, unlike date.
     */
    private Long duration;
    /**
     * Primitive: it reads 0 when never set.
     */
    private long date;

    public String getCallContact() {
        return callContact;
    }

    public void setCallContact(String callContact) {
        this.callContact = callContact;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
