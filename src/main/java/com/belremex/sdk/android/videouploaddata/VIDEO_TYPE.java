package com.belremex.sdk.android.videouploaddata;

/**
 * What an entry of the video grid is: a recorded damage video, or the button that records one.
 */
public enum VIDEO_TYPE {
    DAMAGE_VIDEO,
    ADD_VIDEO_BUTTON
}
