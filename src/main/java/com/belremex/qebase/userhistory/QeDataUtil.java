/*
 * Static helpers that store and read values for the current claim through a DataService's
 * persistence service: points of interest, a confirmed vehicle address, claim info, a survey flag,
 * consent documents, appointment booking data, payment and cancel dates and an STP flag. Every key
 * joins a fixed name with AppState.CLAIM_REF_ID, so that id must be set before any save or read,
 * and it must not change between a save and the matching read. Most getters first call exists and
 * run find only when the key is stored, returning null otherwise. The older methods return quietly
 * when dsRdy fails, while the booking, date and STP methods throw a RuntimeException instead. Two
 * helpers need no storage: one maps untranslated photo slot names to thumbnail names, and one
 * finds the newest upload time in the image collection.
 */
package com.belremex.qebase.userhistory;

import android.content.Context;
import android.util.Log;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.data.ConfirmedVehicleAddress;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.advancepackage.AddressInput;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.domain.consent.UserConsentDocument;
import com.belremex.sdk.android.services.data.DataService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class QeDataUtil {
    private static final String TAG = "QeDataUtil";
    /**
     * Shared logger for the debug traces in the timestamp lookup and in the methods that record
     * unknown dates.
     */
    private static SDKLogger log = SDKLoggerFactory.getLogger();

    // Appointment booking keys
    private static final String LOOKUP_SELECTED_SHOP = "LOOKUP_SELECTED_SHOP";
    /**
     * Of the methods here, only clearLocalApptInfo uses this key, where it checks for the key and
     * deletes it.
     */
    private static final String LOOKUP_BOOKED_APPOINTMENT = "LOOKUP_BOOKED_APPOINTMENT";
    private static final String LOOKUP_BOOKED_APPOINTMENT_SHOP = "LOOKUP_BOOKED_APPOINTMENT_SHOP";
    private static final String LOOKUP_BOOKED_APPOINTMENT_ADDRESS_INPUT = "LOOKUP_BOOKED_APPOINTMENT_ADDRESS_INPUT";
    private static final String LOOKUP_APPOINTMENT_CREATED_DATE = "LOOKUP_APPOINTMENT_CREATED_DATE";
    /**
     * The consent names are prefixes, with the claim id's hashCode added after them, unlike the
     * LOOKUP_ names, which follow the raw claim id.
     */
    private static final String PP_CONSENT_KEY = "PP_CONSENT_KEY";
    private static final String TOU_CONSENT_KEY = "TOU_CONSENT_KEY";
    /**
     * These three names follow the raw claim id, so a claim id "X1" gives the key
     * "X1PAYMENT_REQUEST_DATE".
     */
    private static final String KEY_PAYMENT_REQUEST_DATE = "PAYMENT_REQUEST_DATE";
    private static final String KEY_CLAIM_CANCELLED_DATE = "CLAIM_CANCELLED_DATE";
    private static final String KEY_IS_STP_ESTIMATE = "IS_STP_ESTIMATE";

    private static final String KEY_CLAIM_INFO = "CLAIM_INFO";
    /**
     * Sentinel stored by the two ...Unknown methods, so a getter that returns -1 means "recorded,
     * date unknown", while null means nothing was ever recorded.
     */
    public static final long PAYMENT_OR_CANCEL_DATE_UNKNOWN = -1;


    /**
     * Does nothing when dsRdy fails. The id is stored under the claim-scoped key from getPoiKey.
     */
    public static void savePoi(DataService dataService, Integer poiId) {
        if(dsRdy(dataService)) {
            dataService.getPersistenceService().save(getPoiKey(), poiId);
            Log.i("Primary POI is: ", " " + poiId);
        }
    }

    public static void saveSecondaryPoi(DataService dataService, Integer poiId) {
        if(dsRdy(dataService)) {
            dataService.getPersistenceService().save(getSecondaryPoiKey(), poiId);
            Log.i("Secondary POI is: ", " " + poiId);
        }
    }

    /**
     * Short-circuit evaluation means exists is only called once the persistence service is known
     * to be non-null.
     */
    public static boolean savedPoiExists(DataService dataService) {
        return dsRdy(dataService) && dataService.getPersistenceService().exists(getPoiKey());
    }

    public static boolean savedSecondaryPoiExists(DataService dataService) {
        return dsRdy(dataService) && dataService.getPersistenceService().exists(getSecondaryPoiKey());
    }

    /**
     * Goes through savedPoiExists, so find runs only for a stored key. Returns null when the
     * service is not ready or when no id has been saved.
     */
    public static Integer getSavedPoi(DataService dataService) {
        if (savedPoiExists(dataService)) {
            return dataService.getPersistenceService().find(getPoiKey(), Integer.class);
        } else {
            return null;
        }
    }

    public static Integer getSavedSecondaryPoi(DataService dataService) {
        if (savedSecondaryPoiExists(dataService)) {
            return dataService.getPersistenceService().find(getSecondaryPoiKey(), Integer.class);
        } else {
            return null;
        }
    }

    /**
     * Adds the claim id's hashCode to the key, so the id "A" (hashCode 65) gives "POI_KEY65". With
     * no claim id the key stays "POI_KEY", so every call made without a claim shares that one
     * slot. Two ids with the same hashCode also share a slot.
     */
    private static String getPoiKey() {
        String key = "POI_KEY";
        if(AppState.CLAIM_REF_ID != null)
            key += AppState.CLAIM_REF_ID.hashCode();

        return key;
    }

    /**
     * Same scheme as getPoiKey, so the primary and secondary ids of one claim are kept under
     * separate keys.
     */
    private static String getSecondaryPoiKey() {
        String key = "SECONDARY_POI_KEY";
        if(AppState.CLAIM_REF_ID != null)
            key += AppState.CLAIM_REF_ID.hashCode();

        return key;
    }

    /**
     * Builds the claim-scoped address key in the same hashCode form as the POI keys.
     */
    private static String getVehicelAddressKey() {
        String key = "VEHICLE_ADDRESS_KEY";
        if(AppState.CLAIM_REF_ID != null)
            key += AppState.CLAIM_REF_ID.hashCode();

        return key;
    }

    /**
     * When the service is not ready, the address is dropped without any signal to the caller.
     */
    public static void saveVehicleAddress(DataService dataService, ConfirmedVehicleAddress address) {
        if(dsRdy(dataService))
            dataService.getPersistenceService().save(getVehicelAddressKey(), address);
    }

    public static boolean savedVehicleAddressExists(DataService dataService) {
        return dsRdy(dataService) && dataService.getPersistenceService().exists(getVehicelAddressKey());
    }

    /**
     * Returns null both when the service is not ready and when no address was saved.
     */
    public static ConfirmedVehicleAddress getVehicleAddress(DataService dataService) {
        if(savedVehicleAddressExists(dataService))
            return dataService.getPersistenceService().find(getVehicelAddressKey(), ConfirmedVehicleAddress.class);
        else
            return null;
    }

    /**
     * Public so that other code can reach video-call history under the same claim-scoped key. The
     * base name comes from AppState.
     */
    public static String getVideoChatHistoryKey() {
        String key = AppState.VIDEO_CALL_HISTORY_KEY;
        if(AppState.CLAIM_REF_ID != null)
            key += AppState.CLAIM_REF_ID.hashCode();

        return key;
    }

    /**
     * Public key builder in the same hashCode form, used by saveClaimInfo and
     * retrieveSavedClaimInfo.
     */
    public static String getClaimInfoKey(){
        String key = KEY_CLAIM_INFO;
        if(AppState.CLAIM_REF_ID != null)
            key += AppState.CLAIM_REF_ID.hashCode();

        return key;
    }

    public static void saveClaimInfo(DataService dataService, ClaimInfoResponse claimInfoResponse) {
        if(dsRdy(dataService))
            dataService.getPersistenceService().save(getClaimInfoKey(), claimInfoResponse);
    }

    /**
     * Returns null when the service is not ready and when nothing is stored. The key is built
     * twice, which gives the same result as long as CLAIM_REF_ID does not change in between.
     */
    public static ClaimInfoResponse retrieveSavedClaimInfo(DataService dataService){
        if(dsRdy(dataService)){
            if(dataService.getPersistenceService().exists(getClaimInfoKey())){
                return dataService.getPersistenceService().find(getClaimInfoKey(), ClaimInfoResponse.class);
            }

            return null;
        }

        return null;
    }

    /**
     * True only when both the service and its persistence service are non-null. Every storage
     * method in this class calls this check before it touches persistence.
     */
    private static boolean dsRdy(DataService dataService) {
        return(dataService != null && dataService.getPersistenceService() != null);
    }

    /**
     * displayName must be non-null, because equals is called on it. The resource strings are
     * looked up again on each call and compared in order. The first match wins, and a name that
     * matches none comes back unchanged.
     */
    public static String getPhotoNameAllLanguage(String displayName, Context context) {
        // Maps a photo slot name matching one of the untranslated names to its thumbnail name
        if (displayName.equals(context.getString(R.string.no_translation_driver_front)))
            return context.getString(R.string.thumb_name_driver_front);
        else if (displayName.equals(context.getString(R.string.no_translation_driver_rear)))
            return context.getString(R.string.thumb_name_driver_rear);
        else if (displayName.equals(context.getString(R.string.no_translation_pass_rear)))
            return context.getString(R.string.thumb_name_pass_rear);
        else if (displayName.equals(context.getString(R.string.no_translation_pass_front)))
            return context.getString(R.string.thumb_name_pass_front);
        else if (displayName.equals(context.getString(R.string.no_translation_dam_left)))
            return context.getString(R.string.thumb_name_dam_left);
        else if (displayName.equals(context.getString(R.string.no_translation_dam_cen)))
            return context.getString(R.string.thumb_name_dam_cen);
        else if (displayName.equals(context.getString(R.string.no_translation_dam_right)))
            return context.getString(R.string.thumb_name_dam_right);
        else if (displayName.equals(context.getString(R.string.no_translation_odom)))
            return context.getString(R.string.thumb_name_odom);
        else if (displayName.equals(context.getString(R.string.no_translation_vin)))
            return context.getString(R.string.thumb_name_vin);
        else
            return displayName;                                                          // No translation needed
    }

    /**
     * Returns the latest uploadTimestamp from the photoCollection or null if there are none.
     */
    public static Long getLatestUploadTimeStampFromPhotoCollection(DataService dataService) {
        // Returns null without any storage access when no service is given.
        log.d(TAG, "getLatestUploadTimeStampFromPhotoCollection() called with: dataService = [" + dataService + "]");
        if (dataService == null) {
            return null;
        }
        //Get the ImageCollection we are checking
        ImageCollection photoCollection = null;
        // The collection name is read from the service under a fixed type key. If no collection by
        // that name exists, photoCollection stays null and the method returns null below.
        String collection_name = dataService.getForType("quick.estimate.image.collection", String.class);
        if (dataService.imageCollectionExists(collection_name)) {
            photoCollection = dataService.getImageCollection(collection_name);
        }

        //make sure the collection has images
        if (photoCollection == null || photoCollection.getImages() == null || photoCollection.getImages().size() <= 0) {
            // A missing or empty image list returns null here. This also keeps the code below from
            // reading index 0 of an empty array.
            return null;
        }

        // The TreeSet drops repeated timestamps. add returns false for a repeat, so each distinct
        // time is logged once.
        Set<Long> timeStampSet = new TreeSet<>();
        for (ImageMetadata image : photoCollection.getImages()) {
            long nextUploadMillis = image.getLastUploaded();
            boolean added = timeStampSet.add(nextUploadMillis);
            if (added) {
                log.d(TAG, "getLatestUploadTimeStampFromPhotoCollection: added " + nextUploadMillis + " to timestamp coll");
            }
        }

        // The set is copied and sorted in reverse, so index 0 holds the largest time. For example,
        // uploads at 100, 300, 300 and 200 give the set {100,200,300}, then the array
        // [300,200,100], and the method returns 300.
        Long[] timestampArray = timeStampSet.toArray(new Long[0]);
        //This "sorts" the array in descending order
        Arrays.sort(timestampArray, Collections.<Long>reverseOrder());
        log.d(TAG, "getLatestUploadTimeStampFromPhotoCollection() returned: " + timestampArray[0]);
        //return the most recent upload timestamp
        return timestampArray[0];
    }

    /**
     * Uses the raw claim id rather than its hashCode. If CLAIM_REF_ID is null, string
     * concatenation gives "SURVEY_SHOWN_null".
     */
    private static String getSurveyShownKey(){
        return "SURVEY_SHOWN_"+ AppState.CLAIM_REF_ID;
    }

    /**
     * When the service is not ready, the flag is not stored.
     */
    public static void saveSurveyShownFlag(DataService dataService, boolean surveyHasBeenShown){
        if(dsRdy(dataService)){
            dataService.getPersistenceService().save(getSurveyShownKey(), surveyHasBeenShown);
        }
    }

    /**
     * Returns true only when a stored true is found. A service that is not ready, a missing key
     * and a stored null all give false.
     */
    public static boolean getSurveyShownFlag(DataService dataService){

        if(dsRdy(dataService)){
            if(dataService.getPersistenceService().exists(getSurveyShownKey())) {
                Boolean foundHasShown = dataService.getPersistenceService().find(getSurveyShownKey(), Boolean.class);

                if(foundHasShown != null){
                    return foundHasShown;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Unlike the other key builders, this one throws IllegalStateException when CLAIM_REF_ID is
     * null. Callers run dsRdy first, so the exception comes up only when the service is ready.
     */
    private static String getTouConsentKey() {
        if(AppState.CLAIM_REF_ID == null)
            throw new IllegalStateException("Claim reference is null");

        return TOU_CONSENT_KEY + AppState.CLAIM_REF_ID.hashCode();
    }

    /**
     * Can throw through getTouConsentKey when no claim id is set.
     */
    public static void saveTouConsent(DataService dataService, UserConsentDocument doc){
        if(dsRdy(dataService)){
            dataService.getPersistenceService().save(getTouConsentKey(), doc);
        }
    }


    /**
     * Same rule as getTouConsentKey: a null claim id throws instead of giving a shared key.
     */
    private static String getPpConsentKey() {
        if(AppState.CLAIM_REF_ID == null)
            throw new IllegalStateException("Claim reference is null");

        return PP_CONSENT_KEY+ AppState.CLAIM_REF_ID.hashCode();
    }

    /**
     * Can throw through getPpConsentKey when no claim id is set.
     */
    public static void savePpConsent(DataService dataService, UserConsentDocument doc){
        if(dsRdy(dataService)){
            dataService.getPersistenceService().save(getPpConsentKey(), doc);
        }
    }


    /**
     * Returns null when the service is not ready or nothing is stored. It can still throw
     * IllegalStateException from the key builder.
     */
    public static UserConsentDocument getConsentedTou(DataService dataService){

        if(dsRdy(dataService)){
            if(dataService.getPersistenceService().exists(getTouConsentKey())){
                return dataService.getPersistenceService().find(getTouConsentKey(), UserConsentDocument.class);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Mirrors getConsentedTou for the privacy-policy document and has the same null and exception
     * cases.
     */
    public static UserConsentDocument getConsentedPp(DataService dataService){
        if(dsRdy(dataService)){
            if(dataService.getPersistenceService().exists(getPpConsentKey())){
                return dataService.getPersistenceService().find(getPpConsentKey(), UserConsentDocument.class);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Throws when the service is not ready instead of skipping. The key is the claim id followed
     * by the suffix, and a null id becomes the text "null" through string concatenation.
     */
    public static void saveSelectedShop(DataService dataService, Appraiser appraiser){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        dataService.getPersistenceService().save(AppState.CLAIM_REF_ID + LOOKUP_SELECTED_SHOP ,appraiser);
    }

    /**
     * Throws when the service is not ready. Returns null when no shop was saved for this claim id.
     */
    public static Appraiser getSavedSelectedShop(DataService dataService){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        if(!dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + LOOKUP_SELECTED_SHOP)){
            return null;
        }

        return dataService.getPersistenceService().find(AppState.CLAIM_REF_ID + LOOKUP_SELECTED_SHOP ,Appraiser.class);
    }

    /**
     * Stores the booked appointment under the claim-prefixed key that clearLocalApptInfo later
     * removes.
     */
    public static void saveAppointment(DataService dataService, MobileAppointment appointment){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        dataService.getPersistenceService().save(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT ,appointment);
    }

    /**
     * Same contract as getSavedSelectedShop: it throws when the service is not ready and returns
     * null when nothing is stored.
     */
    public static MobileAppointment getSavedAppointment(DataService dataService){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        if(!dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT)){
            return null;
        }

        return dataService.getPersistenceService().find(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT ,MobileAppointment.class);
    }

    /**
     * Stores the address input for the appointment under the third key that clearLocalApptInfo
     * removes.
     */
    public static void saveAddressInputForAppt(DataService dataService, AddressInput addressInput){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        dataService.getPersistenceService().save(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT_ADDRESS_INPUT ,addressInput);
    }

    public static AddressInput getSavedAddressInputForAppt(DataService dataService){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        if(!dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT_ADDRESS_INPUT)){
            return null;
        }

        return dataService.getPersistenceService().find(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT_ADDRESS_INPUT ,AddressInput.class);
    }

    /**
     * The created date is not removed by clearLocalApptInfo, so it stays stored after the
     * appointment data is cleared.
     */
    public static void saveApptCreatedDate(DataService dataService, Long date){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        dataService.getPersistenceService().save(AppState.CLAIM_REF_ID + LOOKUP_APPOINTMENT_CREATED_DATE ,date);
    }

    /**
     * Returns null when no created date was saved for this claim.
     */
    public static Long getSavedApptCreatedDate(DataService dataService){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        if(!dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + LOOKUP_APPOINTMENT_CREATED_DATE)){
            return null;
        }

        return dataService.getPersistenceService().find(AppState.CLAIM_REF_ID + LOOKUP_APPOINTMENT_CREATED_DATE ,Long.class);
    }

    /**
     * Checks all three keys before deleting and deletes only those that exist. The selected shop
     * and the created date are left in place. The selected shop has its own method,
     * clearLocalAppraiserSelectefInfo.
     */
    public static void clearLocalApptInfo(DataService dataService){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        boolean apptShopExists = dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT_SHOP);
        boolean appointmentExists = dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT);
        boolean apptAddressInputsExists = dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT_ADDRESS_INPUT);

        if(apptShopExists){
            dataService.getPersistenceService().delete(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT_SHOP);
        }
        if(appointmentExists){
            dataService.getPersistenceService().delete(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT);
        }
        if(apptAddressInputsExists){
            dataService.getPersistenceService().delete(AppState.CLAIM_REF_ID + LOOKUP_BOOKED_APPOINTMENT_ADDRESS_INPUT);
        }
    }


    /**
     * Removes only the selected-shop entry for the current claim id. Nothing happens when it is
     * absent.
     */
    public static void clearLocalAppraiserSelectefInfo(DataService dataService){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }
        boolean apptShopExists = dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + LOOKUP_SELECTED_SHOP);
        if(apptShopExists){
            dataService.getPersistenceService().delete(AppState.CLAIM_REF_ID + LOOKUP_SELECTED_SHOP);
        }
    }

    /**
     * Any Long is stored as given, null included. The ...Unknown variant stores -1 through this
     * method.
     */
    public static void savePaymentRequestedDate(DataService dataService, Long date){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }

        dataService.getPersistenceService().save(AppState.CLAIM_REF_ID + KEY_PAYMENT_REQUEST_DATE, date);
    }

    /**
     * Delegates to savePaymentRequestedDate with the -1 sentinel, boxed to a Long, so the same
     * readiness check and exception apply.
     */
    public static void savePaymentRequestedDateUknown(DataService dataService) {
        log.d(TAG, "savePaymentRequestedDateUknown() called with: dataService = [" + dataService + "]");
        savePaymentRequestedDate(dataService, PAYMENT_OR_CANCEL_DATE_UNKNOWN);
    }

    /**
     * Three outcomes: null when nothing was recorded, -1 when the date was recorded as unknown,
     * otherwise the saved value.
     */
    public static Long getSavedPaymentRequestedDate(DataService dataService){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }

        if(!dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + KEY_PAYMENT_REQUEST_DATE)){
            return null;
        }

        return dataService.getPersistenceService().find(AppState.CLAIM_REF_ID + KEY_PAYMENT_REQUEST_DATE, Long.class);
    }

    /**
     * Same key pattern and exception as savePaymentRequestedDate, but under the cancelled-date
     * name.
     */
    public static void saveClaimCancelledDate(DataService dataService, Long date){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }

        dataService.getPersistenceService().save(AppState.CLAIM_REF_ID + KEY_CLAIM_CANCELLED_DATE, date);
    }

    /**
     * Stores the shared -1 sentinel, so the payment and cancel dates use the same "unknown" value.
     */
    public static void saveClaimCancelledDateUnknown(DataService dataService) {
        log.d(TAG, "saveClaimCancelledDateUnknown() called with: dataService = [" + dataService + "]");
        saveClaimCancelledDate(dataService, PAYMENT_OR_CANCEL_DATE_UNKNOWN);
    }

    /**
     * Returns null when no cancel date was ever recorded and -1 when it was recorded as unknown.
     */
    public static Long getSavedClaimCancelledDate(DataService dataService){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }

        if(!dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + KEY_CLAIM_CANCELLED_DATE)){
            return null;
        }

        return dataService.getPersistenceService().find(AppState.CLAIM_REF_ID + KEY_CLAIM_CANCELLED_DATE, Long.class);
    }

    /**
     * Same readiness guard as the other claim-prefixed setters, with a different exception
     * message.
     */
    public static void saveIsStpEstimate(DataService dataService, Boolean isStpEstimate){
        if(!dsRdy(dataService)){
            throw new RuntimeException("Dataservice unavailable");
        }
        dataService.getPersistenceService().save(AppState.CLAIM_REF_ID + KEY_IS_STP_ESTIMATE, isStpEstimate);
    }

    /**
     * Can return three values: null when nothing was saved, otherwise the stored true or false.
     * Callers must handle null before unboxing.
     */
    public static Boolean getIsStpEstimate(DataService dataService){
        if(!dsRdy(dataService)){
            throw new RuntimeException("DataService wasn't ready.");
        }

        if(!dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + KEY_IS_STP_ESTIMATE)){
            return null;
        }

        return dataService.getPersistenceService().find(AppState.CLAIM_REF_ID + KEY_IS_STP_ESTIMATE, Boolean.class);
    }
}
