package com.belremex.qebase.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.belremex.qebase.R;
import com.belremex.qebase.adapter.ConfirmVehicleListAdapter;
import com.belremex.sdk.android.dto.PotentialVehicleMatchesNew;

/**
 * The confirm screen used when trim selection is off: the decoded vehicles are listed by body type
 * (no trims); confirming goes on as on the trim screen.
 */
public class ConfirmVehicleActivity extends ConfirmVehicleActivityNew {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = (ListView) findViewById(R.id.vehicleModelListView);
        list.setAdapter(new ConfirmVehicleListAdapter(this,
                (PotentialVehicleMatchesNew) getIntent().getSerializableExtra("potential_matches")));
    }
}
