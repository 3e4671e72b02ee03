package com.belremex.sdk.android.vindecoding;

/**
 * Help overlay of the VIN chooser and the scanner screens: the VIN help page of OverlayActivity,
 * closed by its button.
 */
public class PreVinScanHelpOverlayActivity extends OverlayActivity {
}
