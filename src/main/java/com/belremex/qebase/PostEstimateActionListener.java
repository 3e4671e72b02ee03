package com.belremex.qebase;

import android.view.View;

/**
 * The actions the estimate summary offers once an estimate is available.
 */
public interface PostEstimateActionListener {
    void onShareEstimate(View v);

    void onViewEstimate(View v);

    void onCancelClaim(View v);

    void onFindRepairFacility(View v);

    void onRequestPayment(View v);

    void onContactAdjuster(View v);
}
