/*
 * Stand-in for zxing-android-embedded's SourceData (a camera frame) under the package the ML Kit processors import
 * (com.google.zxing.client.android): hands on to the served com.journeyapps.barcodescanner.SourceData.
 */
package com.google.zxing.client.android;

public class SourceData extends com.journeyapps.barcodescanner.SourceData {

    public SourceData(byte[] data, int dataWidth, int dataHeight, int imageFormat, int rotation) {
        super(data, dataWidth, dataHeight, imageFormat, rotation);
    }
}
