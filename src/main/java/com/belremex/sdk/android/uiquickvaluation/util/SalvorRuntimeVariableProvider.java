package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * Values of the running salvor session.
 */
public class SalvorRuntimeVariableProvider {

    /**
     * The id the session's caches are kept under: the claim reference in use, or "" without one.
     */
    public static String getCurrentUserId(Context context) {
        return ENV.getClaimreferenceid() != null ? ENV.getClaimreferenceid() : "";
    }
}
