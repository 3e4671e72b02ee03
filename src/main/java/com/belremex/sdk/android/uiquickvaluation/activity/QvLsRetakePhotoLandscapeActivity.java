package com.belremex.sdk.android.uiquickvaluation.activity;

import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageRetakePhotoLandscapeActivity;

/**
 * Retakes one photo of a quick-valuation section from its summary, in the section's collection
 * (the one RunTimeVariableProvider names).
 */
public class QvLsRetakePhotoLandscapeActivity extends QELocalStorageRetakePhotoLandscapeActivity {
}
