package com.belremex.sdk.android.enums;

/**
 * Analytics event and parameter names. getDesc() is the name sent to analytics; NULL stands for "no
 * content" and its description is empty, so an event posted with it carries no parameters.
 */
public enum AnalyticsEventType {
    NULL(""),
    ACTIVE("ACTIVE"),
    AGENT_CONNECTED("AGENT_CONNECTED"),
    BARCODE("BARCODE"),
    BLURRY("BLURRY"),
    CALL_ACTIVE("CALL_ACTIVE"),
    CONFIRM_VEHICLE("CONFIRM_VEHICLE"),
    CONNECTING("CONNECTING"),
    DURATION("DURATION"),
    END("END"),
    ERROR("ERROR"),
    FLASH_CHANGE("FLASH_CHANGE"),
    HELP_OVERLAY("HELP_OVERLAY"),
    IDLE("IDLE"),
    INFO_ICON("INFO_ICON"),
    INVALID_VIN_CONTINUED("INVALID_VIN_CONTINUED"),
    INVALID_VIN_RETRY("INVALID_VIN_RETRY"),
    MANUALLY_TYPED("MANUALLY_TYPED"),
    MANUAL_VIN("MANUAL_VIN"),
    NOTVISIBLE_CLICKED_NOTSELECT("NOTVISIBLE_CLICKED_NOTSELECT"),
    NOTVISIBLE_CLICKED_SELECT("NOTVISIBLE_CLICKED_SELECT"),
    PHOTO_CAPTURE("PHOTO_CAPTURE"),
    POI_NOTSELECTED("POI_NOTSELECTED"),
    POI_SELECTED("POI_SELECTED"),
    QR_CODE("QR_CODE"),
    QR_SCANNED("QR_SCANNED"),
    RETAKE_PHOTO("RETAKE_PHOTO"),
    REVIEWRETAKE("REVIEWRETAKE"),
    REVIEW_MEDIA_UPLOAD("REVIEW_MEDIA_UPLOAD"),
    SAVE("SAVE"),
    SCREEN("SCREEN"),
    SECONDARY_POI_NOTSELECTED("SECONDARY_POI_NOTSELECTED"),
    SECONDARY_POI_SELECTED("SECONDARY_POI_SELECTED"),
    SELECTED("SELECTED"),
    START("START"),
    USEPHOTO("USEPHOTO"),
    VIDEO_CHAT("VIDEO_CHAT"),
    VINSCAN("VINSCAN"),
    VINSCANNED("VINSCANNED");

    private final String desc;

    AnalyticsEventType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
