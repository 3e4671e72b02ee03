/*
 * A main-thread event of type UPDATE_CAROUSEL_THUMB_TEXT that carries two strings, each set
 * separately; if its setter was never called, a string is still null when the event is posted.
 */
package com.belremex.sdk.android.common.events;

/**
 * The name of the carousel's current picture and its position text ("1/8").
 */
public class UpdateCarouselThumbTextEvent implements MainThreadEvent {
    private String carouselThumbText;
    /**
     * Holds text that is already formatted; the event keeps no index or count to build it from.
     */
    private String positionText;

    @Override
    public EventType getType() {
        return EventType.UPDATE_CAROUSEL_THUMB_TEXT;
    }

    public String getCarouselThumbText() {
        return carouselThumbText;
    }

    public void setCarouselThumbText(String carouselThumbText) {
        this.carouselThumbText = carouselThumbText;
    }

    public String getPositionText() {
        return positionText;
    }

    public void setPositionText(String positionText) {
        this.positionText = positionText;
    }
}
