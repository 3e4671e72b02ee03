/*
 * Hosts ModelSelectionFragment and relays the model it reports through onModelSelected to the
 * caller as this activity's result.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.fragment.ModelSelectionFragment;

/**
 * Hosts the model list; a pick returns RESULT_FIRST_USER with the model in INTENT_SELECTED_MODEL.
 */
public class ModelSelectionActivity extends LogSupportActivity implements ModelSelectionFragment.OnModelSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_selection);
        // On recreation the fragment manager restores the existing fragment, so adding again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.contentContainer, ModelSelectionFragment.newInstance()).commitNow();
        }
    }

    @Override
    public void onModelSelected(String model) {
        setResult(RESULT_FIRST_USER, new Intent().putExtra("INTENT_SELECTED_MODEL", model));
        finish();
    }
}
