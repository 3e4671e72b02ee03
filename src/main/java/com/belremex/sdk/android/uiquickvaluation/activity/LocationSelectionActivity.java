/*
 * Shows a searchable list of shop locations, limited to the cities the caller picked, and returns
 * the shops the user selects. onCreate reads the city names and location list from the launching
 * Intent, filters and sorts them through matchedResults, and hands the result to a
 * ShopListAdapterNew. Typing in the search box filters the adapter, and clearing the box rebuilds
 * the list. When the activity is told to save, saveSelections reads the adapter's selected shops,
 * stores or clears them in a per-user cache, and finishes with RESULT_OK.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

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
import com.belremex.sdk.android.domain.quickvaluation.DrpLocationCompare;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.OnSelectAll;
import com.belremex.sdk.android.uiquickvaluation.adapter.ShopListAdapterNew;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Location Selection Activity
 */
public class LocationSelectionActivity extends ShopSelectionBaseActivity implements OnSelectAll {

    private static final String TAG = "LocationSelection";

    //Private members
    private Toolbar toolbar;
    private ShopListAdapterNew adapter;
    /**
     * City names used to limit the list; replaced in onCreate by the Intent's "selectedCities"
     * extra, so it may become null when that extra is absent.
     */
    private List<String> selectedCities = new ArrayList<>();
    private List<DRPLocationItem> listOfLocations;
    private List<DRPLocationItem> copyOfLocations;
    private EditText searchInput;
    private Button saveSelection;
    private TextView searchByTextView;
    /**
     * Keyed per user, so one user's saved shop selection is kept apart from another's.
     */
    private ShopSelectionCacheService cacheService;
    /**
     * Backing list handed to the adapter; built once in onCreate from copyOfLocations.
     */
    private List<DRPLocationItem> filteredList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both location lists are read from the same "listOfLocations" extra: copyOfLocations
        // seeds the adapter, and listOfLocations is used again when the search box is cleared.
        selectedCities = this.getIntent().getExtras().getStringArrayList("selectedCities");
        listOfLocations = (List<DRPLocationItem>) this.getIntent().getExtras().getSerializable("listOfLocations");
        copyOfLocations = (List<DRPLocationItem>)this.getIntent().getExtras().getSerializable("listOfLocations");

        //Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.activity_title_shop_selection);

        //Sets the visual aspects of the toolbar
        ViewCompat.setAccessibilityDelegate(
                (TextView) toolbar.findViewById(R.id.toolbar_title),
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setHeading(true);
                    }
                });

        searchInput = findViewById(R.id.search_city_input);
        searchByTextView = findViewById(R.id.searchByTextView);

        // A fixed English label, not a string resource.
        searchByTextView.setText("Search by Shop");
        saveSelection = findViewById(R.id.save_selection);

        //Cache service to store the selection
        cacheService = new ShopSelectionCacheService(this, SalvorRuntimeVariableProvider.getCurrentUserId(this) + "msoCache");

        RecyclerView recyclerView = findViewById(R.id.list);
        // The adapter starts with only the shops in the selected cities, sorted.
        filteredList = new ArrayList<>(matchedResults(copyOfLocations, selectedCities));
        // This activity is passed as the adapter's OnSelectAll listener, and saveSelections below
        // reads the selection back through adapter.getSelectedShops().
        adapter = new ShopListAdapterNew(getApplicationContext(), filteredList, this, getWindow().getDecorView().findViewById(R.id.save_selection_button));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-runs the adapter's filter with the full current text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the box is emptied, the adapter is refreshed with the city-filtered, sorted
                // list, restoring the starting contents.
                if(s.length() == 0) {
                    adapter.refresh(matchedResults(listOfLocations, selectedCities));
                }
            }
        });

    }

    /**
     * Copies the given locations into a new list and sorts it with DrpLocationCompare.
     * @param listOfAllLocations locations to copy
     * @param selectedCities city filter list
     * @return the sorted locations in the selected cities (all of them when none is selected)
     */
    private List<DRPLocationItem> matchedResults(List<DRPLocationItem> listOfAllLocations, List<String> selectedCities) {
        // A new list is built, so sorting never reorders the caller's list.
        List<DRPLocationItem> listOfLocations = new ArrayList<>();

        ListIterator<DRPLocationItem> itr = listOfAllLocations.listIterator();
        while(itr.hasNext()) {
            // Each city name is recased before comparing: for example "bOSTON" becomes "B" +
            // "oston" = "Boston".
            DRPLocationItem item = itr.next();
            // The city selection names cities in proper case ("Chicago").
            String city = item.getCity().substring(0, 1).toUpperCase() + item.getCity().substring(1).toLowerCase();
            // A null or empty city list keeps every location, so no selection means no filtering.
            if(selectedCities == null || selectedCities.isEmpty() || selectedCities.contains(city)){
                listOfLocations.add(item);
            }
        }

        // Sorting the list of locations
        Collections.sort(listOfLocations, new DrpLocationCompare());
        return listOfLocations;
    }

    @Override
    public void selectAll() {

    }

    @Override
    public void unSelectAll() {

    }

    @Override
    public void saveSelections() {
        //Get selected shops
        ArrayList<DRPLocationItem> selectedShops = adapter.getSelectedShops();
        // The result Intent carries no extras unless at least one shop was selected.
        Intent intent = new Intent();
        // Every branch reports RESULT_OK and finishes; they differ only in whether the cache is
        // written or cleared and whether "selectedShops" is attached.
        if(selectedShops != null) {
            if (selectedShops.size() > 0) {
                Log.i(TAG, "saveSelections: The size of the list is - " + selectedShops.size());
                intent.putExtra("selectedShops", selectedShops);
                // The cache is written only when the list is non-empty; an empty or null selection
                // clears it instead.
                cacheService.storeSelectedShops(selectedShops);
                this.setResult(RESULT_OK, intent);
                this.finish();
            } else {
                Log.i(TAG, "saveSelections: The size of the list is - " + selectedShops.size());
                cacheService.clearSelectedShops();
                this.setResult(RESULT_OK, intent);
                this.finish();
            }
        } else {
            Log.i(TAG, "saveSelections: The size of the list is empty. ");
            cacheService.clearSelectedShops();
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}
