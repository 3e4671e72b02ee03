package com.belremex.qebase.appconfig;

import com.belremex.qebase.data.ImageCollectionViewImageData;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.retake.RequestVideo;
import com.belremex.sdk.android.domain.retake.RetakeImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application state class
 * 
 */
public class AppState {

    /**
     * Damage videos sort order
     */
    public static final int DAMAGE_VIDEOS_ORDER_START = 0;
    /**
     * Damage images sort order
     */
    public static int ADDITIONAL_IMAGES_ORDER_START = DAMAGE_VIDEOS_ORDER_START + 9;
    /**
     * Maximum photos per damage item
     */
    public static final int MAX_ADDITIONAL_PHOTOS = 10;

    /**
     * Maximum videos per damage item
     */
    public static int MAX_DAMAGE_VIDEOS = 1;

    /**
     * Current logged in user selected claim POI
     */
    public static final String POI_KEY = "POI_KEY";

    /**
     * Current logged in user selected claim secondary POI
     */
    public static final String SECONDARY_POI_KEY = "SECONDARY_POI_KEY";

    /**
     * Current logged in user selected vehicle location address
     */
    public static final String VEHICLE_ADDRESS_KEY = "VEHICLE_ADDRESS_KEY";

    /**
     * Database encryption passphrase - set to null to disable database
     * encryption
     */
    public static final String DB_PASS_PHRASE = null;

    /**
     * Tracks the last used claim reference
     */
    public static final String LAST_USED_CLAIM_KEY = "LAST_USED_CLAIM_KEY";
    /**
     * Claim last name
     */
    public static String LAST_NAME;
    /**
     * Claim reference ID
     */
    public static String CLAIM_REF_ID;
    /**
     * Selected image item peculiar to the context
     */
    public static ImageItem imageItemContext;
    /**
     * Selected image item peculiar to the context
     */
    public static ImageCollectionViewImageData imageCollectionViewImageData;
    /**
     * The name of the selected environment
     */
    public static String mSelectedEnvironment;
    /**
     * Route to flag whether splash activity was opened via notification
     */
    public static boolean FLAG_HOP_FROM_SPLASH_SCREEN;
    /**
     * The passing values required by the activity that directly commits the
     * particular resource
     */
    public static String IMAGE_COLLECTION_KEY;
    /**
     * Null until assigned. Like the other non-final statics here, this holds its value for the
     * life of the process.
     */
    public static String ESTIMATE_KEY;
    public static String ESTIMATE_PDF_NAME;

    public static RequestVideo requestedVideo;
    /**
     * Not final, so any caller can reassign this key.
     */
    public static String VIDEO_COLLECTION_KEY = "video_collection_key";
    public static String VIDEO_CALL_HISTORY_KEY = "VIDEO_CALL_HISTORY_KEY";

    public static final String LOOKUP_ESTIMATE_PDF_NAME = "quick.estimate.estimate";
    public static final String LOOKUP_ESTIMATE_KEY = "quick.estimate.estimate";
    public static final String LOOKUP_ESTIMATE_PDF_KEY = "quick.estimate.estimatepdf";
    public static final String LOOKUP_SELECTED_VEHICLE = "quick.estimate.selected.vehilce";
    public static final String LOOKUP_IMAGE_COLLECTION_KEY = "quick.estimate.image.collection";

    public static final String PHOTO_RETAKE_MODE_KEY = "express.estimate.photo.retake.mode";
    /**
     * Process-wide map shared by every screen. HashMap is unsynchronized, so keep reads and writes
     * on one thread. Entries stay until they are removed explicitly.
     */
    public static Map<String, List<RetakeImage>> issuePhotoList = new HashMap<String, List<RetakeImage>>();
    /**
     * Static flag that survives across screens. It must be reset by hand before each new retake or
     * heatmap flow.
     */
    public static boolean submitRetakeSuccess = false;
    public static boolean viewedAllHeatmaps = false;

    /**
     * Defaults to false until set.
     */
    public static boolean GAINSIGHT_ACTIVE;
}
