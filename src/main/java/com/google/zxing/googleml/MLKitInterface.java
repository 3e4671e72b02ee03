package com.google.zxing.googleml;

import com.google.zxing.client.android.SourceData;

/**
 * Receives the VINs that the ML Kit processors find in camera frames.
 */
public interface MLKitInterface {

    /** A VIN read by text recognition. */
    void vinFromTextProcessor(String vin);

    /** A VIN read by text recognition, with the frame it was read from. */
    void vinFromTextProcessor(String vin, SourceData sourceData);

    /** A barcode of VIN length or longer. */
    void vinFromBarCodeProcessor(String vin);
}
