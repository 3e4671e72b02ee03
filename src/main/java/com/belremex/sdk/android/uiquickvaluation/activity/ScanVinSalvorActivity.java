package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.view.View;

import com.belremex.sdk.android.vindecoding.ex.EnterVINManuallyActivity;
import com.belremex.sdk.android.vindecoding.fragment.EnterVINManuallyFragmentTwoButtonsSalvor;
import com.google.zxing.client.android.Intents;

/**
 * The salvor's VIN scanner: a scanned VIN comes back with the frame's image path, as the scanner
 * returns it; a VIN typed in the salvor's entry comes back the same way, without an image.
 */
public class ScanVinSalvorActivity extends EnterVINManuallyActivity {

    @Override
    protected void addFooterElements(int layoutResId) {
        enterVINManuallyFragment = new EnterVINManuallyFragmentTwoButtonsSalvor();
        getSupportFragmentManager().beginTransaction().add(layoutResId, enterVINManuallyFragment).commit();
        findViewById(layoutResId).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onValidVin(String vin) {
        setResult(RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, vin));
        finish();
        return true;
    }
}
