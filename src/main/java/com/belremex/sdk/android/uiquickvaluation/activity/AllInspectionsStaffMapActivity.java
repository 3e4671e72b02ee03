package com.belremex.sdk.android.uiquickvaluation.activity;

/**
 * The inspections list of a staff appraiser: rows show no company or lot.
 */
public class AllInspectionsStaffMapActivity extends AllInspectionsActivity {
}
