/*
 * Serializable settings for one capture session: the ordered CarouselItem list plus the wizard and
 * toolbar-title style flags.
 */
package com.belremex.sdk.android.common.legacy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos the capture carousel asks for, in order, and how the capture screens behave.
 */
public class PhotoCaptureParameters implements Serializable {
    /**
     * Starts as an empty list, so getNumPhotos gives 0 before any items are set.
     */
    private List<CarouselItem> carouselItems = new ArrayList<>();
    private boolean wizardMode;
    private boolean helpOverlayToolbarTitleStyle;

    /**
     * Returns the live list, so items added through it are counted by getNumPhotos.
     */
    public List<CarouselItem> getCarouselItems() {
        return carouselItems;
    }

    /**
     * Keeps the given list itself and accepts null, in which case getNumPhotos reports 0 instead
     * of failing.
     */
    public void setCarouselItems(List<CarouselItem> carouselItems) {
        this.carouselItems = carouselItems;
    }

    /**
     * The number of photos the carousel shows.
     */
    public int getNumPhotos() {
        return carouselItems == null ? 0 : carouselItems.size();
    }

    public boolean isWizardMode() {
        return wizardMode;
    }

    public void setWizardMode(boolean wizardMode) {
        this.wizardMode = wizardMode;
    }

    public boolean isHelpOverlayToolbarTitleStyle() {
        return helpOverlayToolbarTitleStyle;
    }

    public void setHelpOverlayToolbarTitleStyle(boolean helpOverlayToolbarTitleStyle) {
        this.helpOverlayToolbarTitleStyle = helpOverlayToolbarTitleStyle;
    }
}
