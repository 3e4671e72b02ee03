/*
 * Shows the make names from the qv_vehicle_makes array in a list and returns the tapped one to the
 * caller, then closes.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * Lists the vehicle makes; a tap returns RESULT_FIRST_USER with the make in INTENT_SELECTED_MAKE.
 */
public class MakeSelectionActivity extends LogSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ymm_selection);
        // Final so the click listener can index the same array the adapter shows; list position
        // maps one-to-one to array index.
        final String[] makes = getResources().getStringArray(R.array.qv_vehicle_makes);
        ListView listView = findViewById(R.id.selectionListView);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.view_year_list_item, R.id.yearTextView, makes));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The caller has to check for RESULT_FIRST_USER, not RESULT_OK, before reading the
            // extra.
            setResult(RESULT_FIRST_USER, new Intent().putExtra("INTENT_SELECTED_MAKE", makes[position]));
            finish();
        });
    }
}
