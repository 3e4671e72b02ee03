/*
 * Shows the cities from a serialized list of locations passed in the launching intent, and lets
 * the user pick some of them. The names are lower-cased, de-duplicated, title-cased and sorted
 * before they go to CityListAdapterNew in a vertical RecyclerView. Typing in the search box runs
 * the adapter's filter, and clearing the box reloads the full list. The adapter calls back through
 * OnSelectAll. On save, the chosen cities are returned to the caller and written to a
 * ShopSelectionCacheService keyed by the current user id plus "msoCache"; an empty choice clears
 * the cached cities and shops instead.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.CityListAdapterNew;
import com.belremex.sdk.android.uiquickvaluation.adapter.OnSelectAll;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CitySelectionActivity extends ShopSelectionBaseActivity implements OnSelectAll {

    private static final String TAG = "ShopSelectionActivity";

    private EditText searchInput;
    private TextView searchByTextView;
    private Button saveSelection;
    private CityListAdapterNew adapter;
    RecyclerView list;
    private Toolbar toolbar;
    private List<DRPLocationItem> listOfLocations;
    /**
     * Source list for the adapter's names, read from the same "listOfLocations" extra as
     * listOfLocations; only listOfLocations is logged.
     */
    private List<DRPLocationItem> copyOfLocations;
    /**
     * Proper-cased, de-duplicated, sorted city names handed to the adapter in onCreate.
     */
    private List<String> filteredList;

    /**
     * Per-user cache that holds the selected cities, selected shops and the select-all flag across
     * screens.
     */
    private ShopSelectionCacheService cacheService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extras bundle or "listOfLocations" key is not handled here: getExtras() would
        // return null and the call would throw.
        listOfLocations = (List<DRPLocationItem>) getIntent().getExtras().getSerializable("listOfLocations");
        copyOfLocations = (List<DRPLocationItem>) getIntent().getExtras().getSerializable("listOfLocations");
        toolbar = findViewById(R.id.toolbar);
        searchInput = findViewById(R.id.search_city_input);
        searchByTextView = findViewById(R.id.searchByTextView);
        searchByTextView.setText("Search by City");
        saveSelection = findViewById(R.id.save_selection);
        // The cache name is the user id followed by "msoCache", so each user gets separate stored
        // selections.
        cacheService = new ShopSelectionCacheService(this,
                SalvorRuntimeVariableProvider.getCurrentUserId(this) + "msoCache");

        final TextView mTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTextView.setText(R.string.activity_title_shop_selection);
        // Marks the toolbar title as a heading so accessibility services announce it as one.
        ViewCompat.setAccessibilityDelegate(mTextView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        Log.i(TAG, "onCreate: " + listOfLocations);


        list = findViewById(R.id.list);

        // The adapter receives a copy, so its own filtering works on a list separate from the one
        // built here.
        filteredList = new ArrayList<>(filterDuplicates(copyOfLocations));
        adapter = new CityListAdapterNew(CitySelectionActivity.this.getApplicationContext(), filteredList, this,
                getWindow().getDecorView().findViewById(R.id.save_selection_button));
        LinearLayoutManager manager = new LinearLayoutManager(CitySelectionActivity.this);
        manager.setOrientation(RecyclerView.VERTICAL);
        list.setAdapter(adapter);
        list.setLayoutManager(manager);

        searchInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each keystroke runs the adapter's filter on the full current text, not only on
                // the change.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty box reloads the full list rebuilt from copyOfLocations, so clearing the
                // search shows every city again.
                if (s.length() == 0) {
                    adapter.refresh(filterDuplicates(copyOfLocations));
                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate always sets adapter before onStart runs, so it is non-null here.
        Log.i("onResume", "The count of the selected cities is: " + adapter.getSelectedCities().size());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the display names. For "PARIS", "paris" and "new york" it keeps "paris" and "new
     * york", turns them into "Paris" and "New york", then sorts to "New york", "Paris". The
     * contains check walks the list for each location, so cost grows with the square of the list
     * size.
     */
    private List<String> filterDuplicates(List<DRPLocationItem> listOfLocations) {
        List<String> temporaryList = new ArrayList<String>();
        for (int i = 0; i < listOfLocations.size(); i++) {
            // Lower-casing first makes names that differ only by case count as one city.
            String cityName = listOfLocations.get(i).getCity().toLowerCase();
            if (!temporaryList.contains(cityName)) {
                temporaryList.add(cityName);
            }
        }


        List<String> modifiableList = new ArrayList<String>();

        for (String element : temporaryList) {
            modifiableList.add(toProperCase(element));
        }

        Collections.sort(modifiableList);
        return modifiableList;
    }

    @Override
    public void saveSelections() {
        ArrayList<String> list = adapter.getSelectedCities();
        Intent resultIntent = new Intent();
        if (list != null) {
            if (list.size() > 0) {
                Log.i(TAG, "saveSelections: The size of the list is - " + list.size());
                resultIntent.putStringArrayListExtra("selectedCities", list);
                // The chosen cities are also cached so they persist beyond this result.
                cacheService.storeSelectedCities(list);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } else {
                Log.i(TAG, "saveSelections: The size of the list is - " + list.size());
                // With nothing selected, cached shops are cleared along with cached cities.
                resultIntent.putStringArrayListExtra("selectedCities", null);
                cacheService.clearSelectedCities();
                cacheService.clearSelectedShops();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        } else {
            Log.i(TAG, "saveSelections: The size of the list is empty.");
            resultIntent.putStringArrayListExtra("selectedCities", null);
            cacheService.clearSelectedCities();
            cacheService.clearSelectedShops();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void selectAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Store in the cache that select all has been enabled.
                cacheService.storeSelectAllFlag(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "sAN jose" becomes "San jose".
     * An empty string has no first character, and substring(0, 1) throws on it.
     */
    private String toProperCase(String str) {
        return str.substring(0, 1).toUpperCase() +
                str.substring(1).toLowerCase();
    }

    @Override
    public synchronized void unSelectAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cacheService.storeSelectAllFlag(false);
                // Turning select-all off also drops the cached city list, so no earlier selection
                // survives.
                cacheService.clearSelectedCities();
                adapter.notifyDataSetChanged();
            }
        });

    }
}
