package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.common.LatLong;

import java.util.HashMap;
import java.util.Map;

/**
 * What the inspection address search shares: the position suggestions are biased to, and the
 * places already suggested by id.
 */
public class InspectionSearchHelper {

    private static final LatLong latLong = new LatLong();
    private static final Map<String, GoogleLocationCache> recommendedAddressCache = new HashMap<>();

    public static LatLong getLatLong(Context context) {
        return latLong;
    }

    public static Map<String, GoogleLocationCache> getRecommendedAddressCache() {
        return recommendedAddressCache;
    }
}
