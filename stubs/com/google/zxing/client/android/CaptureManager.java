/*
 * Stand-in for zxing-android-embedded's CaptureManager under the package the scanner screens import
 * (com.google.zxing.client.android): hands on to the served com.journeyapps.barcodescanner.CaptureManager.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public class CaptureManager extends com.journeyapps.barcodescanner.CaptureManager {

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }
}
