package com.belremex.sdk.android.uiquickvaluation.util;

import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.services.data.DataService;

/**
 * Quick-valuation values kept in the data service's store: the comment of each photo collection,
 * and the options, odometer reading and section photos the logout removes.
 */
public class QvDataUtil {
    private static final String COMMENT_SUFFIX = "_COMMENT";
    /** The condition sections' and the additional photos' collection keys. */
    public static final String[] COLLECTION_KEYS = {
            QuickValPhotoCaptureConfigurator.getCondExtKey(null),
            QuickValPhotoCaptureConfigurator.getCondPassSideKey(null),
            QuickValPhotoCaptureConfigurator.getCondDrSideKey(null),
            QuickValPhotoCaptureConfigurator.getCondIntKey(null),
            QuickValPhotoCaptureConfigurator.getAdditionalKey(null)
    };

    public static void saveCommentForCollection(DataService dataService, String collectionKey, String comment) {
        dataService.getPersistenceService().save(collectionKey + COMMENT_SUFFIX, comment);
    }

    /**
     * Null when the collection has no comment.
     */
    public static String getCommentForCollection(DataService dataService, String collectionKey) {
        return dataService.getPersistenceService().find(collectionKey + COMMENT_SUFFIX, String.class);
    }

    public static boolean imageExistsForId(DataService dataService, String id) {
        return dataService.getImageData(id) != null;
    }

    public static void deleteQvConfigs(DataService dataService) {
        dataService.getPersistenceService().delete(QuickValPhotoCaptureConfigurator.getOptionKey(null));
        dataService.getPersistenceService().delete(QuickValPhotoCaptureConfigurator.getOdometerKey(null));
        for (String key : COLLECTION_KEYS) {
            dataService.getPersistenceService().delete(key + COMMENT_SUFFIX);
            // the sections' photos are the signed-out claim's: the next claim's submit must not send them
            dataService.saveImageCollection(key, new ImageCollection());
        }
    }
}
