/*
 * Replaces the barcode scan screen with a pro layout that has floating manual-entry and flash
 * buttons. onCreate lets the base build its screen, then swaps the content view, shares the pro
 * scanner view with the base class and starts a new CaptureManager on it for the inherited
 * lifecycle methods to drive. A result from EnterVINManuallyProActivity is passed back to the
 * caller and closes this screen.
 */
package com.belremex.sdk.android.vindecoding.ex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belremex.sdk.android.vindecoding.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.client.android.CaptureManager;

public class ToolbarCaptureProActivity extends ToolbarCaptureNewBarcodeActivity {

    /**
     * The scanner view of the pro layout; the inherited field is pointed at it too, so the
     * inherited flash, key and torch handling act on the view shown.
     */
    protected VinDecoratedBarcodeView barcodeScannerView;
    private FloatingActionButton manualInputBtn;
    private FloatingActionButton flashBtn;

    /**
     * The same request code starts manual entry, matches its result and is passed on as this
     * activity's result code.
     */
    public static int MANUAL_ENTRY_PRO_RESULT = 0x57;
    public static int MANUAL_REQUEST_CODE = 0x5f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the layout set by super.onCreate, so views must be looked up again from
        // the pro layout.
        setContentView(R.layout.toolbar_vindecode_pro);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.findViewById(R.id.vin_scan_red_image).setVisibility(View.GONE);

        ((TextView) barcodeScannerView.findViewById(R.id.zxing_status_view)).setText(R.string.scanning_text);
        ((TextView) barcodeScannerView.findViewById(R.id.zxing_status_view)).setFocusable(true);
        ((TextView) barcodeScannerView.findViewById(R.id.zxing_status_view)).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        ((TextView) barcodeScannerView.findViewById(R.id.zxing_status_view)).setContentDescription("Scanning");

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        super.barcodeScannerView = barcodeScannerView;
        barcodeScannerView.setPreview();

        // capture now holds a manager for the pro view, so the inherited onResume, onPause,
        // onDestroy and state saving act on it.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        manualInputBtn = findViewById(R.id.manual_vin_button);
        flashBtn = findViewById(R.id.flash_button);

        manualInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EnterVINManuallyProActivity.class);
                startActivityForResult(intent, MANUAL_ENTRY_PRO_RESULT);
            }
        });

        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleFlash reads and writes the label found by the base onCreate, while the
                // torch call reaches the pro view through the inherited field.
                toggleFlash();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == MANUAL_ENTRY_PRO_RESULT) {
            // Any manual-entry result closes this screen, whatever its result code. The caller
            // receives MANUAL_ENTRY_PRO_RESULT as the result code and the manual-entry intent as
            // data.
            setResult(requestCode, intent);
            finish();
        }
    }
}
