package com.belremex.sdk.android.domain;

/**
 * What a stored photo or video shows. The names are those of the meta_image_types resource
 * arrays, read through valueOf.
 */
public enum IMAGE_TYPE {
    VIN,
    VEHICLE,
    DAMAGE,
    DAMAGE_VIDEO,
    ADDITIONAL,
    INFORMATION,
    EXTERIOR,
    PASS_SIDE,
    DRIVER_SIDE,
    INTERIOR,
    QV_ADDITIONAL
}
