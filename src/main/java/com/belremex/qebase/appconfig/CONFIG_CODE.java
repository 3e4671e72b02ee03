/*
 * Lists the feature flags that can be set dynamically, each tied to a string code; ConfigLookup
 * appends AppState.CLAIM_REF_ID to getCode() to build the SharedPreferences key it reads for that
 * flag.
 */
package com.belremex.qebase.appconfig;

public enum CONFIG_CODE {

    CAPTURE_3D("Capture3D"),

    SMART_TOTAL("SmartTotal"),

    HEAT_MAPS("HeatMaps"),

    ESTIMATE_SHARE("ShareEstimateWithConsumer"),

    QUICK_VALUATION("QuickVal"),

    VIDEO_MANDATORY("VideoMandatory"),

    POI("POI"),
    HIGH_RESOLUTION_PHOTO_CAPTURE("HighResolutionPhotoCapture"),
    VIN_PHOTO_BEFORE_SCAN("VinPhotoBeforeScan"),

    SECPOI_VEHLOC_VEHMODEL("2ndPOI_VEHLOC_VEHMODEL"),

    SECONDARY_PO1("secondaryPOI"),

    VEHICLE_LOCATION("vehicleLocation"),

    ANALYTICS_ENABLED("analyticsEnabled"),

    TRIM_SELECTION("trimSelection");

    private String code;

    CONFIG_CODE(String code) {
        this.code = code;
    }

    /**
     * The returned code is case-sensitive as a key prefix, so it must match the stored keys
     * exactly.
     */
    public String getCode() {
        return this.code;
    }
}
