package com.belremex.qebase.appconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belremex.qebase.R;

/**
 * 
 * Common place to perform feature enablement checks. Will check for dynamic
 * configuration settings first and then fall back to static values.
 * 
 */
public class ConfigLookup {

	/**
	 * Flags compare case-insensitively, so "y" also enables. UNSET is the default returned when a
	 * preference key is absent.
	 */
	private static final String TAG = "ConfigLookup";
	private static final String DISABLED = "N";
	private static final String ENABLED = "Y";
	private static final String UNSET = "UNSET";

	/**
	 * Static-only utility; not meant to be instantiated.
	 */
	private ConfigLookup() {};

	/**
	 * When this value is set to "Y" make dynamic config active across the application.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean dynamicConfigEnabled(Context context) {
		// Reads the static resource only. configEnabled does not call this, so dynamic values are
		// read whether or not this flag is set.
		return staticValueEnabled(context, R.string.dynamic_server_config);
	}

	public static boolean poiEnabled(Context context){
		return configEnabled(context, CONFIG_CODE.POI, R.string.static_poi_enabled);
	}

	public static boolean secPoiEnabled(Context context){
		return configEnabled(context, CONFIG_CODE.SECONDARY_PO1, R.string.static_secondary_poi_enabled);
	}

    public static boolean trimSelectionEnabled(Context context) {
        return configEnabled(context, CONFIG_CODE.TRIM_SELECTION, R.string.static_trim_selection);
    }

	public static boolean vehicleLocationAddressEnabled(Context context){
		return configEnabled(context, CONFIG_CODE.VEHICLE_LOCATION, R.string.static_vehicle_location_address);
	}

	public static boolean highResolutionPhotoCaptureEnabled(Context context) {
		return configEnabled(context, CONFIG_CODE.HIGH_RESOLUTION_PHOTO_CAPTURE, R.string.static_high_resolution_photo_capture);
	}

	public static boolean videoEnabled(Context context){
		return staticValueEnabled(context, R.string.static_video_enabled);
	}

	public static boolean stpEnabled(Context context){
		return staticValueEnabled(context, R.string.stp_images_enabled);
	}
    public static boolean contactCardEnabled(Context  context){
        return staticValueEnabled(context, R.string.static_contactcard_enabled);
    }

	/**
	 * Check to see if the retake button should be disabled.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean retakeButtonDisabled(Context context) {
		return staticValueEnabled(context, R.string.static_retakebutton_disabled);
	}

	/**
	 * Useful when requiring video to only be mandatory if video is enabled.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean videoMandatory(Context context) {
		// Short-circuits, so the mandatory flag is never looked up while video is off.
		return videoEnabled(context) && configEnabled(context, CONFIG_CODE.VIDEO_MANDATORY, R.string.static_video_mandatory);
	}

	/**
	 * Useful when requiring video audio to only be mandatory if video is enabled.
	 *
	 * @param context
	 * @return
	 */
	public static boolean videoAudioMandatory(Context context) {
		return videoEnabled(context) && staticValueEnabled(context, R.string.static_video_audio_mandatory);
	}

	public static boolean qvEnabled(Context context){
		Log.d(TAG,"qvEnabled: " + configEnabled(context, CONFIG_CODE.QUICK_VALUATION, R.string.static_qv_enabled));
		return configEnabled(context, CONFIG_CODE.QUICK_VALUATION, R.string.static_qv_enabled);
	}

	public static boolean shareEstimate(Context context) {
		return configEnabled(context, CONFIG_CODE.ESTIMATE_SHARE, R.string.static_share_estimate);
	}

	public static boolean appRatingEnabled(Context context){
		return staticValueEnabled(context, R.string.static_rating_enabled);
	}

	public static boolean lockLoginFields(Context context){
		return staticValueEnabled(context, R.string.static_lock_login_fields);
	}

	public static boolean heatmapsEnabled(Context context){
		return configEnabled(context, CONFIG_CODE.HEAT_MAPS, R.string.static_heatmaps_enabled);
	}

	public static boolean capture3d(Context context){
		return configEnabled(context, CONFIG_CODE.CAPTURE_3D, R.string.static_capture_3d);
	}

	public static boolean analyticsEnabled(Context context){
		return staticValueEnabled(context, R.string.static_analytics_enabled);
	}

	public static boolean gainsightAnalyticsEnabled(Context context){
		return configEnabled(context, CONFIG_CODE.ANALYTICS_ENABLED, R.string.static_gainsight_analytics_enabled);
	}


	public static boolean smartSearchEnabled(Context context){
		return staticValueEnabled(context, R.string.static_smart_search_enabled);
	}

	/**
	 * Indicates whether the post claim survey will be displayed to the user.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean surveyEnabled(Context context) {
		return staticValueEnabled(context, R.string.static_survey_enabled);
	}
	/**
	 * Whether to show the deductible or not.
	 * @param context
	 * @return boolean
	 */
	public static boolean showDeductible(Context context) {
		return staticValueEnabled(context, R.string.static_show_deductible);
	}
	/**
	 * Checks whether the static flag for cancelClaim is enabled.
	 * @param context
	 * @return boolean
	 */
	public static boolean cancelClaimEnabled(Context context){
		return staticValueEnabled(context, R.string.static_cancel_claim_enabled);
	}

	/**
	 * Checks whether the static flag for request payment is enabled.
	 * @param context
	 * @return boolean
	 */
	public static boolean requestPaymentEnabled(Context context){
		return staticValueEnabled(context, R.string.static_request_payment_enabled);
	}

	/**
	 * Indicates whether the contact adjuster option will be displayed after the estimate.
	 *
	 * @param context
	 * @return enabled
	 */
	public static boolean postEstimateContactAdjusterEnabled(Context context) {
		return staticValueEnabled(context, R.string.static_post_estimate_contact_appraiser);
	}

	/**
	 * Flag to control whether the consent requests are marked as coming from the
	 * branded app (CCC_BRANDED_APP=Y) rather than a white label app.
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCccBrandForConsent(Context context) {
		return staticValueEnabled(context, R.string.static_is_cccbrand_for_consent) ;
	}

	/**
	 * Helper method to check the spanish flag
	 * @param context
	 * @return
	 */
	public static boolean spanishEnabled(Context context){
		return staticValueEnabled(context, R.string.static_spanish_enabled);
	}

	/**
	 * Flag to determine if App-Level High Res capture is enabled. Only the static config is checked,
	 * the dynamic flag is not consulted.
	 *
	 * @param context
	 * @return
	 */
	public static boolean highResEnabled(Context context){
		return staticValueEnabled(context, R.string.static_high_res_enabled);
	}

	/**
	 * Returns the subsidiary company code resource, or null when it is not set.
	 * @param context
	 * @return
	 */
	public static String getSubsidiaryCompanyCode(Context context) {
		// A null context yields null here. The URL getters below have no such check.
		if (context == null ) return null;

		// Resources.getString throws NotFoundException for a missing id rather than returning
		// null. An empty value means no code is configured.
		String code = context.getResources().getString(R.string.subsidiary_company_code);
		if ( code == null || "".equals(code) ) {
			return null;
		}

		return code;
	}

    /**
     * Returns the company url override for tou
     * @param context
     * @return tou url
     */
    public static String getTouUrlOverride(Context context) {
        String url = context.getResources().getString(R.string.tou_external_override_url);
        // An empty override resource means no override, so the caller falls back to its default
        // URL.
        if ( url == null || "".equalsIgnoreCase(url)) return null;
        return url;
    }

    /**
     * Returns the company url override for privacy policy
     * @param context
     * @return
     */
    public static String getPpUrlOverride(Context context) {
        String url = context.getResources().getString(R.string.pp_external_override_url);
        if ( url == null || "".equalsIgnoreCase(url)) return null;
        return url;
    }

	/**
	 * Base check for all config lookups. Will look for dynamic config first and expect that to specify if an item is available.
	 * However if no value is present in the dynamic config this function then looks for the associated value in the static
	 * resources to see if the feature has been enabled.
	 *
	 * @param context
	 * @param code
	 * @param staticResourceId
	 * @return
	 */
	protected static boolean configEnabled(Context context, CONFIG_CODE code, int staticResourceId) {

		// Will return UNSET if there is no dynamic configuration available
		String dynValue = getDynamicConfigValueFromSp(context, code);

		// Dynamic "Y" wins regardless of the static value. Any other stored value, such as "N",
		// disables the feature even when the static resource is "Y". Only an absent key falls back
		// to the static value.
		if ( dynamicValueEnabled(dynValue) ) {
			return true;
		} else if ( staticValueEnabled(context, staticResourceId) && dynamicValueUnset(dynValue) ) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * A single point of lookup for dynamic config values
	 *
	 * @param context
	 * @param code CONFIG_CODE enum representation of named key to look up in sp
	 *
	 * @return dynamic config value found in sp
	 */
	protected static String getDynamicConfigValueFromSp(Context context, CONFIG_CODE code) {
		// Flags are stored per claim. HeatMaps with claim ABC123 reads key "HeatMapsABC123". If
		// CLAIM_REF_ID is still null, the key becomes "HeatMapsnull".
		return getSp(context).getString(code.getCode() + AppState.CLAIM_REF_ID, UNSET);
	}

	/**
	 * Checks whether a dynamic config value marks the feature as enabled.
	 *
	 * @param valueOfFlag value from shared pref, draw from getDynamicValueFromSp
	 *
	 * @return enabled boolean
	 */
	protected static boolean dynamicValueEnabled(String valueOfFlag) {
		// Null or any value other than Y/y returns false.
		return ENABLED.equalsIgnoreCase(valueOfFlag);
	}

	/**
	 * Checks whether a dynamic config value is unset.
	 *
	 * @param valueOfFlag value from shared pref, draw from getDynamicValueFromSp
	 *
	 * @return unset boolean
	 */
	protected static boolean dynamicValueUnset(String valueOfFlag) {
		// Null does not count as unset. Only the literal default, in any case, does.
		return UNSET.equalsIgnoreCase(valueOfFlag);
	}

    /**
     * Checks whether a static string resource marks the feature as enabled.
     *
     * @param context
     * @param staticResourceId Resource Id of the string resource to look up for boolean
     *
     * @return enabled boolean
     */
	protected static boolean staticValueEnabled(Context context, int staticResourceId) {
		// Any resource value other than Y/y counts as disabled.
		return ENABLED.equalsIgnoreCase(context.getString(staticResourceId));
	}

	/**
	 * Shared preference helper method
	 *
	 * @param context
	 * @return Returns the globally accessible shared preferences for the application
	 *
	 */
	protected static SharedPreferences getSp(Context context) {
		// The file name comes from a string resource. Writers of the dynamic flags must use the
		// same name and MODE_PRIVATE.
		return context.getSharedPreferences(context.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
	}
}
