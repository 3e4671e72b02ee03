package com.belremex.qebase.helper;

import android.content.Context;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.persistence.KeyValuePersistenceService;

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
        // The claim's photos go to a collection of its own, which the screens look up by name.
        AppState.IMAGE_COLLECTION_KEY = claimRefId + AppState.LOOKUP_IMAGE_COLLECTION_KEY;
        RunTimeVariableProvider.setImageCollectionKey(AppState.IMAGE_COLLECTION_KEY);
        try {
            KeyValuePersistenceService store = DataService.getInstance(context).getPersistenceService();
            store.save(AppState.LOOKUP_IMAGE_COLLECTION_KEY, AppState.IMAGE_COLLECTION_KEY);
            store.save(AppState.LOOKUP_ESTIMATE_KEY, AppState.ESTIMATE_KEY);
        } catch (Exception e) {
            SDKLoggerFactory.getLogger().e("KeyHelper", "setupKeys: ", e);
        }
    }
}
