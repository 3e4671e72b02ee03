/*
 * Maps the quick_valuation_mode string resource to one of four app modes, so the rest of the UI
 * can branch on it.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.uiquickvaluation.R;

public enum QV_MODE {
    SALVOR("SALVOR"), STAFF("STAFF"), DRP("DRP"), CONSUMER("CONSUMER");

    private String val;

    QV_MODE(String val) {
        this.val = val;
    }

    /**
     * Matching ignores case; a null context, an empty value or any unknown text falls through to
     * CONSUMER.
     */
    public static QV_MODE get(Context context) {

        String modeName = "";
        if (context != null) {
            modeName = context.getResources().getString(R.string.quick_valuation_mode);
        }

        if (SALVOR.val.equalsIgnoreCase(modeName)) {
            return SALVOR;
        } else if (STAFF.val.equalsIgnoreCase(modeName)) {
            return STAFF;
        } else if (DRP.val.equalsIgnoreCase(modeName)) {
            return DRP;
        } else
            return CONSUMER;
    }
}
