package com.belremex.qebase.helper;

import android.content.Context;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;

/**
 * Sets the claim's keys in {@link AppState}: the claim reference, the last name and the store keys
 * of the claim's estimate and estimate PDF. Runs before the store is used for a claim.
 */
public class KeyHelper {

    public static void setupKeys(String claimRefId, Context context) {
        AppState.CLAIM_REF_ID = claimRefId;
        AppState.LAST_NAME = context.getSharedPreferences(context.getString(R.string.shared_pref_key), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.shared_pref_last_name_key), null);
        AppState.ESTIMATE_KEY = claimRefId + AppState.LOOKUP_ESTIMATE_KEY;
        AppState.ESTIMATE_PDF_NAME = claimRefId + AppState.LOOKUP_ESTIMATE_PDF_KEY;
    }
}
