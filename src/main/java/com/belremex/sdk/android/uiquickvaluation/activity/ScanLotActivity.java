package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;

import com.belremex.sdk.android.domain.salvor.SalvageAssignment;

/**
 * Checks the lot number of the inspection passed in INTENT_INSPECTION_DETAILS. The inspection
 * stays available to the lot check through getInspectionView().
 */
public class ScanLotActivity extends EnterLotNumberActivity {

    private static SalvageAssignment inspectionView;

    public static SalvageAssignment getInspectionView() {
        return inspectionView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        inspectionView = (SalvageAssignment) getIntent().getSerializableExtra(InspectionDetailActivity.INTENT_INSPECTION_DETAILS);
        super.onCreate(savedInstanceState);
    }
}
