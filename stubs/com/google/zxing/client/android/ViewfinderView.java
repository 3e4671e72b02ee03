/*
 * Stand-in for zxing-android-embedded's ViewfinderView under the package the ML Kit processors import
 * (com.google.zxing.client.android): hands on to the served com.journeyapps.barcodescanner.ViewfinderView.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.util.AttributeSet;

public class ViewfinderView extends com.journeyapps.barcodescanner.ViewfinderView {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
