/*
 * Tags that event classes return from getType, letting a subscriber branch on one value instead of
 * on classes. Constant order fixes ordinal() and compareTo, so inserting or reordering entries
 * changes any code that stores or compares ordinals. Not every tag is paired with an event class
 * here.
 */
package com.belremex.sdk.android.common.events;

public enum EventType {
    TAKE_PICTURE,
    RETAKE_PICTURE,
    ADD_THUMBNAIL,
    USE_PICTURE,
    SKIP_PICTURE,
    DISPLAY_PICTURE,
    DISPLAY_LAST_PICTURE,
    DISPLAY_CAMERA_PREVIEW,
    DISPLAY_UPLOADED_PICTURE,
    SWAP_TO_RETAKE_USE,
    SWAP_TO_CAPTURE,
    SWAP_TO_CONTINUE,
    UPDATE_CAROUSEL_THUMB_TEXT,
    TOGGLE_FLASH,
    SHOW_HELP_OVERLAY,
    FLASH_NOT_SUPPORTED,
    TORCH_ON,
    TORCH_OFF,
    LOCATION_UPDATE,
    RADIUS_CHANGE,
    VALIDATION_STATUS,
    SORT_TYPE_CHANGE,
    ANALYTICS_EVENT,
    PUSH_NOTIFICATION,
    SUBMIT_COMPLETE,
    ENABLE_MULTI_CAPTURE,
    SWAP_TO_CONFIRM,
    TOGGLE_MULTI_MODE,
    MULTI_MODE_CONTINUE,
    SAVE_COLLECTION,
    EDIT_COMMENT,
    EXIT_CAMERA_PRO,
    DELETE_PICTURE_COLLECTION,
    DELETE_PICTURE,
    UPDATE_COUNTER,
    RECORD_VIDEO,
    STOP_VIDEO,
    PLAY_VIDEO,
    CONFIRM_VIDEO,
    SWAP_TO_PLAYBACK,
    SWAP_TO_PLAYBACK_TEST,
    /**
     * Spelled DATA_UPATE; DataUpdateEvent refers to this exact name, so renaming must update both.
     */
    DATA_UPATE;
}
