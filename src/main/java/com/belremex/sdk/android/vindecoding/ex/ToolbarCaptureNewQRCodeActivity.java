/*
 * Reuses the barcode scan screen for QR codes. After the base onCreate has built the toolbar and
 * started decoding, it hides the VIN guide image and the barcode element, shows the QR element and
 * gives the scanner a QR spoken description. It then sets up the toolbar title and action bar
 * again, and it must run after super.onCreate so these changes override the base ones.
 */
package com.belremex.sdk.android.vindecoding.ex;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.vindecoding.R;

public class ToolbarCaptureNewQRCodeActivity extends ToolbarCaptureNewBarcodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeScannerView.findViewById(R.id.vin_scan_red_image).setVisibility(View.GONE);
        this.findViewById(R.id.vin_scan_new_barcode).setVisibility(View.GONE);
        this.findViewById(R.id.vin_scan_new_qrcode).setVisibility(View.VISIBLE);
        barcodeScannerView.setContentDescription(getString(R.string.scan_qr_code_default));
        toolbar = findViewById(R.id.toolbar_vindecode);
        toolbar.setTitle("");
        TextView logo = toolbar.findViewById(R.id.toolbar_logo);
        logo.setText(getString(R.string.vin_scan_toolbar_title));
        logo.setContentDescription(logo.getText().toString() + " Heading");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
