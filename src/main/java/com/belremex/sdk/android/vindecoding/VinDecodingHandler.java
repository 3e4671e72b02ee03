package com.belremex.sdk.android.vindecoding;

import android.app.Activity;
import android.content.Intent;

import com.belremex.sdk.android.common.ext.VinValidator;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Handler utility for handling the vin decoding activity.  This is a helper utility to reduce some
 * of the boilerplate code associated to the calling of the handling of zxing integration.  Simply
 * instantiate this helper in your activity and utilize this to invoke the scanning functionality
 * from within your activity.
 */
public class VinDecodingHandler {
    protected VinValidator validator = new VinValidator();
    protected IntentIntegrator integrator;

    /**
     * Initiate the scanning for a VIN barcode.
     *
     * @param activity The parent activity
     */
    public void initiateScan(Activity activity) {

        // Utilize the default capture activity
        initiateScan(activity, ToolbarCaptureActivity.class);
    }

    /**
     * Initiate the scanning for a VIN barcode.  This function allows you to pass in a custom capture
     * activity to use.
     *
     * @param activity The parent activity
     * @param captureActivity Class reference of your custom capture activity
     */
    public void initiateScan(Activity activity, Class<?> captureActivity) {

        // A new integrator is built on every scan, so the field always holds the one from the most
        // recent scan.
        integrator = new IntentIntegrator(activity).setCaptureActivity(captureActivity);

        // Restrict the scanner to the VIN barcode formats
        integrator.setDesiredBarcodeFormats(VinDecodeOptions.vincodes());
        integrator.setPrompt(activity.getString(R.string.scan_prompt));
        integrator.setBeepEnabled(true);

        // Record the barcode image so its path can be retrieved in the onActivityResult
        integrator.setBarcodeImageEnabled(true);

        // Executes the scan
        integrator.initiateScan();
    }

    /**
     * Process applicable intents received in onActivityResult.  This function implements the
     * OnVinDecode interface which allows handling of various state during processing.
     *
     * @param requestCode The request code of the result
     * @param resultCode The result code of the result
     * @param intent The result data
     * @param onVinDecode Event-like handler for various decoding states
     * @return true if the result was a scan result, false otherwise
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent, OnVinDecode onVinDecode){

        // This returns null when the request code is not the integrator's, so unrelated results
        // fall through to the final return of false.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {

            // A parsed result with no contents means the scan screen was left without a barcode,
            // which is reported as a cancel.
            if(scanResult.getContents() == null) {

                onVinDecode.onCancelled();
            }
            else {

                String VIN = scanResult.getContents() != null ? scanResult.getContents() : "";
                String VIN17 = VIN;
                //Drop the leading char if VIN is 'i[VIN]'
                if (VIN17.toLowerCase().startsWith("i")){
                    VIN17 = VIN.substring(1);
                }
                // For reads longer than 17, 17-character windows are tried at offsets 1, 0, 2 and
                // then 3, and the first one that validates wins. A 19-character read can try
                // offsets 1, 0 and 2 only. If no window validates, the whole string is kept and
                // goes to the final check.
                if (VIN17.length() > 17) {
                    String VIN171;
                    String VIN172;
                    String VIN173;
                    //Try substring starting from second char
                    VIN171 = VIN17.substring(1,18);
                    if (validator.validate(VIN171)) {
                        VIN17 = VIN171;
                    } else {
                        //Try the default substring starting in first char
                        VIN172 = VIN17.substring(0, 17);
                        if (validator.validate(VIN172)) {
                            VIN17 = VIN172;
                        }else{
                            if (VIN17.length() > 18) {
                                //Try substring starting from third char
                                VIN172 = VIN17.substring(2,19);
                                if (validator.validate(VIN172)) {
                                    VIN17 = VIN172;
                                }else{
                                    if (VIN17.length() > 19) {
                                        //Try substring starting from fourth char
                                        VIN173 = VIN17.substring(3,20);
                                        if (validator.validate(VIN173)) {
                                            VIN17 = VIN173;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                VIN = VIN17;

                // This is the path to the image that has been extracted the barcode data
                String imagePath = intent.getStringExtra("SCAN_RESULT_IMAGE_PATH");

                // The value passed to either callback is the trimmed candidate, not the raw
                // barcode contents.
                if(validator.validate(VIN)) {
                    onVinDecode.onValidVin(VIN, imagePath);
                }
                else {
                    onVinDecode.onInvalidVin(VIN, imagePath);
                }
            }

            // Returns true for cancels and invalid reads too, so the caller treats the result as
            // handled either way.
            return true;
        }

        return false;
    }

    /**
     * Signature for callbacks to handle different states of the decoding process.
     */
    public static interface OnVinDecode {
        void onValidVin(String vin, String imagePath);
        void onInvalidVin(String vin, String imagePath);
        void onCancelled();
    }
}
