/*
 * Builds the year list at runtime from the current calendar year, shows it, and returns the tapped
 * year as an Integer extra.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;

import java.util.Calendar;

/**
 * Lists the model years from next year back to 1981; a tap returns RESULT_FIRST_USER with the
 * year in INTENT_SELECTED_YEAR.
 */
public class YearSelectionActivity extends LogSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ymm_selection);
        // The length is next year minus 1980, so index 0 holds next year and the last index holds
        // next year minus (length - 1), which is 1981.
        final Integer[] years = new Integer[Calendar.getInstance().get(Calendar.YEAR) + 1 - 1980];
        for (int i = 0; i < years.length; i++) {
            // Each index steps one year back from next year, so the list is newest first.
            years[i] = Calendar.getInstance().get(Calendar.YEAR) + 1 - i;
        }
        ListView listView = findViewById(R.id.selectionListView);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.view_year_list_item, R.id.yearTextView, years));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The extra is an Integer, so the caller reads it as an int, not a string.
            setResult(RESULT_FIRST_USER, new Intent().putExtra("INTENT_SELECTED_YEAR", years[position]));
            finish();
        });
    }
}
