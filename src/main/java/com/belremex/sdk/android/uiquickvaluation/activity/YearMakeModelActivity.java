/*
 * Lets the user pick a vehicle's year, make and model, then sends that single pick to
 * ConfirmVehicleSalvorActivity. Taps in YearMakeModelSelectFragment call back into the three
 * on...Selected methods, and each opens a selection activity for a result. onActivityResult routes
 * the returned value by request code to an update method, which writes it both to the fragment's
 * text and to pickedVehicle. The search button wraps pickedVehicle, as it stands at the moment of
 * the click, into a one-entry PotentialVehicleMatches.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.fragment.YearMakeModelSelectFragment;

import java.util.ArrayList;
import java.util.Collections;

public class YearMakeModelActivity extends LogSupportActivity implements YearMakeModelSelectFragment.YmmSelectOnTouchListener {

    public static final String TAG = "YmmActivity";

    /**
     * Request codes that tell onActivityResult which selection screen answered.
     */
    public static final int REQUEST_SELECT_YEAR = 1;
    public static final int REQUEST_SELECT_MAKE = 2;
    public static final int REQUEST_SELECT_MODEL = 3;

    private Button searchButton;
    /**
     * One instance collects the picks across all selection round trips. Parts not yet picked keep
     * whatever SelectedVehicleInfo starts with when the search button is pressed.
     */
    private final SelectedVehicleInfo pickedVehicle = new SelectedVehicleInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_year_make_model);

        Toolbar toolbar = findViewById(R.id.toolbar_year_make_model);
        TextView tv=toolbar.findViewById(R.id.toolbar_title);
        tv.setText(getString(R.string.select_vehicle));
        // The toolbar title is marked as a heading so screen readers can navigate to it.
        ViewCompat.setAccessibilityDelegate(tv, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        searchButton = findViewById(R.id.make_model_year_search_button);
        // The pick names no body type, so the confirm screen shows its default vehicle image.
        pickedVehicle.setBodyTypeCode("");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(YearMakeModelActivity.this, ConfirmVehicleSalvorActivity.class);
                // The picked vehicle is the one match the confirm screen lists.
                PotentialVehicleMatches matches = new PotentialVehicleMatches();
                matches.setInfos(new ArrayList<>(Collections.singletonList(pickedVehicle)));
                intent.putExtra("potential_matches", matches);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onYearSelected() {
        Intent intent = new Intent(this, YearSelectionActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_YEAR);
    }

    @Override
    public void onMakeSelected() {
        Intent intent = new Intent(this, MakeSelectionActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_MAKE);
    }

    @Override
    public void onModelSelected() {
        Intent intent = new Intent(this, ModelSelectionActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_MODEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);

       switch (requestCode) {
           case REQUEST_SELECT_YEAR:
               // Only RESULT_FIRST_USER counts as a choice; RESULT_OK or a cancel leaves the
               // current pick unchanged. The selection screens must therefore answer with that
               // code and the named extra.
               if (resultCode == RESULT_FIRST_USER) {
                   // A missing year extra falls back to 0, which updateYear ignores.
                   int year = data.getIntExtra("INTENT_SELECTED_YEAR", 0);
                   updateYear(year);
               }
               break;

           case REQUEST_SELECT_MAKE:
               if (resultCode == RESULT_FIRST_USER) {
                   String make = data.getStringExtra("INTENT_SELECTED_MAKE");
                   updateMake(make);
               }
               break;

           case REQUEST_SELECT_MODEL:
               if (resultCode == RESULT_FIRST_USER) {
                   String model = data.getStringExtra("INTENT_SELECTED_MODEL");
                   updateModel(model);
               }
               break;

       }
    }

    /**
     * A year of 0 means nothing was chosen and changes nothing. Otherwise the number is stored as
     * its decimal text in both the fragment label and pickedVehicle. Each update looks the
     * fragment up by its layout id and casts it, so it must be present in
     * activity_year_make_model.
     */
    protected void updateYear(int year) {
        if (year != 0) {
            YearMakeModelSelectFragment ymmsf = (YearMakeModelSelectFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.yearMakeModelSelectFragment);

            ymmsf.updateSelectedYearText(year + "");
            pickedVehicle.setYear(year + "");
        }
    }

    protected void updateMake(String make) {
        // A null or empty answer is ignored, so an earlier make stays in both places.
        if (make != null && !"".equals(make)) {
            YearMakeModelSelectFragment ymmsf = (YearMakeModelSelectFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.yearMakeModelSelectFragment);

            ymmsf.updateSelectedMakeText(make);
            pickedVehicle.setMakeDesc(make);
        }
    }

    protected void updateModel(String model) {
        // As with the make, a null or empty model leaves the previous choice in place.
        if (model != null && !"".equals(model)) {
            YearMakeModelSelectFragment ymmsf = (YearMakeModelSelectFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.yearMakeModelSelectFragment);

            ymmsf.updateSelectedModelText(model);
            pickedVehicle.setModel(model);
        }
    }

    private void enableSearchButton(boolean enable) {
        searchButton.setEnabled(enable);
    }
}
