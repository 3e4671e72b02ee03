/*
 * Stand-in for zxing-android-embedded's Size under the package the VIN scaling strategy imports
 * (com.google.zxing.client.android): hands on to the served com.journeyapps.barcodescanner.Size.
 */
package com.google.zxing.client.android;

public class Size extends com.journeyapps.barcodescanner.Size {

    public Size(int width, int height) {
        super(width, height);
    }
}
