/*
 * Stand-in for zxing-android-embedded's DecoratedBarcodeView under the package the scanner screens import
 * (com.google.zxing.client.android): hands on to the served com.journeyapps.barcodescanner.DecoratedBarcodeView.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.util.AttributeSet;

public class DecoratedBarcodeView extends com.journeyapps.barcodescanner.DecoratedBarcodeView {

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
