/*
 * Serializable description of one carousel photo: metadata name, angle and type, image name,
 * thumbnail id, help-overlay flag, upload order, two flags held as strings, and its
 * OverlayParameters. The natural ordering compares only id, so sorting a list puts items in id
 * order whatever their uploadOrder.
 */
package com.belremex.sdk.android.common.legacy;

import com.belremex.sdk.android.domain.IMAGE_TYPE;
import java.io.Serializable;

/**
 * One photo of the capture carousel: what to take, its overlay and its flags. Ordered by id.
 */
public class CarouselItem implements Serializable, Comparable<CarouselItem> {
    /**
     * Sort key for compareTo; two items with the same id compare as equal even when every other
     * field differs.
     */
    private int id;
    private String metaName;
    private String metaAngle;
    private IMAGE_TYPE metaType;
    private String imageName;
    private int thumbNailId;
    private boolean autoShowHelpOverlay;
    /**
     * Kept apart from id and ignored by compareTo, so any upload ordering must be applied by the
     * code that reads it.
     */
    private int uploadOrder;
    /**
     * Both flags are Strings, not booleans, and this class never parses them, so callers decide
     * which values mean the flag is on.
     */
    private String retakeEnabledFlag;
    private String skippableFlag;
    /**
     * Null until set; OverlayParameters is Serializable too, so the whole item serializes together
     * with it.
     */
    private OverlayParameters overlayParameters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMetaName() {
        return metaName;
    }

    public void setMetaName(String metaName) {
        this.metaName = metaName;
    }

    public String getMetaAngle() {
        return metaAngle;
    }

    public void setMetaAngle(String metaAngle) {
        this.metaAngle = metaAngle;
    }

    public IMAGE_TYPE getMetaType() {
        return metaType;
    }

    public void setMetaType(IMAGE_TYPE metaType) {
        this.metaType = metaType;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getThumbNailId() {
        return thumbNailId;
    }

    public void setThumbNailId(int thumbNailId) {
        this.thumbNailId = thumbNailId;
    }

    public boolean isAutoShowHelpOverlay() {
        return autoShowHelpOverlay;
    }

    public void setAutoShowHelpOverlay(boolean autoShowHelpOverlay) {
        this.autoShowHelpOverlay = autoShowHelpOverlay;
    }

    public int getUploadOrder() {
        return uploadOrder;
    }

    public void setUploadOrder(int uploadOrder) {
        this.uploadOrder = uploadOrder;
    }

    public String getRetakeEnabledFlag() {
        return retakeEnabledFlag;
    }

    public void setRetakeEnabledFlag(String retakeEnabledFlag) {
        this.retakeEnabledFlag = retakeEnabledFlag;
    }

    public String getSkippableFlag() {
        return skippableFlag;
    }

    public void setSkippableFlag(String skippableFlag) {
        this.skippableFlag = skippableFlag;
    }

    public OverlayParameters getOverlayParameters() {
        return overlayParameters;
    }

    public void setOverlayParameters(OverlayParameters overlayParameters) {
        this.overlayParameters = overlayParameters;
    }

    @Override
    public int compareTo(CarouselItem other) {
        // Integer.compare returns -1, 0 or 1 and avoids the overflow that a subtraction such as id
        // - other.id would hit for ids near Integer.MIN_VALUE and Integer.MAX_VALUE.
        return Integer.compare(id, other.id);
    }
}
