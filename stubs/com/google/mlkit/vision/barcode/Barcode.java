/*
 * Stand-in for ML Kit's Barcode (not served): a barcode found by the stand-in BarcodeScanner, with the formats the
 * processors ask for.
 */
package com.google.mlkit.vision.barcode;

public class Barcode {

    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_QR_CODE = 256;

    private final String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
