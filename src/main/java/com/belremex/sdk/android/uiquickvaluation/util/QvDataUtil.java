package com.belremex.sdk.android.uiquickvaluation.util;

import com.belremex.sdk.android.services.data.DataService;

/**
 * The quick valuation's data in the app's store.
 */
public class QvDataUtil {

    private static final String QV_CONFIGS_KEY = "quick.valuation.configs";

    /** Deletes the quick-valuation configs of the session, at logout. */
    public static void deleteQvConfigs(DataService dataService) {
        if (dataService.getPersistenceService().exists(QV_CONFIGS_KEY)) {
            dataService.getPersistenceService().delete(QV_CONFIGS_KEY);
        }
    }
}
