package com.belremex.sdk.android.vindecoding;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Arrays;
import java.util.Collection;

/**
 * The barcode formats a VIN is printed in, for the scanner screens.
 */
public final class VinDecodeOptions {

    private VinDecodeOptions() {
    }

    /**
     * @return the zxing format names to scan for
     */
    public static Collection<String> vincodes() {
        return Arrays.asList(IntentIntegrator.CODE_39, IntentIntegrator.CODE_93, IntentIntegrator.CODE_128,
                IntentIntegrator.DATA_MATRIX, IntentIntegrator.QR_CODE);
    }
}
