package com.belremex.sdk.android.domain.advancepackage;

/**
 * Kind of appraiser selected for a claim; RF is a repair facility.
 */
public enum AppraiserTypeEnum {
    RF
}
