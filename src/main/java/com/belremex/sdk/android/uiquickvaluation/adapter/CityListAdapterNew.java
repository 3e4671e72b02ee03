/*
 * Backs a RecyclerView list of city checkboxes headed by a SELECT ALL row, with a search filter
 * and a save button that lives outside the list and is passed in. The constructor inserts SELECT
 * ALL into the caller's list, and listOfCities and allCities share that list until a filter result
 * replaces listOfCities. Each bind shows, enables and wires the save button to the OnSelectAll
 * callback, then runs restoreSelection, which seeds the box from a per-user
 * ShopSelectionCacheService; after that, the checked-change listener keeps selectedCities in step.
 * refresh refills the full list and puts SELECT ALL back first.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CityListAdapterNew extends RecyclerView.Adapter<CityListAdapterNew.ViewHolder> implements Filterable {

    /**
     * Shown rows; it is the same object as allCities until publishResults swaps in a filter
     * result, and since every row is a checkbox row, its size is the item count.
     */
    private java.util.List<String> listOfCities;
    /** Every entry, SELECT ALL included; listOfCities is the part a search shows. */
    private final java.util.List<String> allCities;
    private Context context;
    private OnSelectAll onSelectAll;
    /**
     * Loaded from the cache in the constructor; while true, restoreSelection checks every box it
     * binds.
     */
    private boolean selectAllFlag =false;
    /**
     * Per-user cache, named from the current user id plus "msoCache", holding the select-all flag
     * and the ticked city names.
     */
    private ShopSelectionCacheService cacheService;
    /**
     * Appended on every bind, so a recycled box appears once per bind.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private ArrayList<CheckBox> allSelectedCheckBoxes= new ArrayList<>();
    /**
     * City names ticked now; restoreSelection may replace this object with the cached list.
     */
    private ArrayList<String> selectedCities = new ArrayList<>();
    /**
     * Save button outside the list; every bind sets its visibility, its enabled state and its
     * click listener.
     */
    private View saveBtn;

    /**
     * Keeps the given list without copying it and inserts SELECT ALL at its index 0, so the
     * caller's list changes too.
     */
    public CityListAdapterNew(Context context, List<String> listOfCities, OnSelectAll onSelectAll, View saveBtn) {
        this.listOfCities = listOfCities;
        this.allCities = listOfCities;
        this.onSelectAll = onSelectAll;
        addSelectAll();
        this.context = context;
        selectedCities.clear();
        // The cache name depends on the current user, so each user keeps a separate selection.
        cacheService = new ShopSelectionCacheService(context, SalvorRuntimeVariableProvider.getCurrentUserId(context) +"msoCache");
        selectAllFlag = cacheService.retrieveSelectAllFlag();
        this.saveBtn = saveBtn;
    }

    @Override
    public int getItemCount() {

        // No extra row is added, because saving uses the button outside the list.
        return listOfCities.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        // There is only one row layout, matching getItemViewType.
        view = inflater.inflate(R.layout.activity_shop_selection_list_checkbox, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Log.i("listOfCities.size() "," "+listOfCities.size());
        // The else branch still shows the save button but disables it when the list is empty.
        if (listOfCities.size() > 0) {
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setEnabled(true);
            String itemText = listOfCities.get(i);
            CheckBox checkbox = viewHolder.checkBox;
            checkBoxes.add(checkbox);
            // The label shows a cased form, while the checkbox text keeps the raw name that the
            // listeners and the cache compare.
            viewHolder.itemText.setText(toCamelCase(itemText));
            viewHolder.checkBox.setText(itemText);
            // Runs before this bind's listeners are set, so a setChecked here fires the listener
            // left from the holder's previous bind; that listener reads the text from the view,
            // which already holds the new name.
            restoreSelection(checkbox);
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = ((CheckBox)v);
                    if (checkBox.getText() == "SELECT ALL") {
                        if (checkBox.isChecked()) {
                            // Turning it on only sets the flag and tells the callback; nothing is
                            // cached at this point.
                            selectAllFlag = true;
                            onSelectAll.selectAll();
                        } else {
                            // Turning it off empties the selection and writes the empty list to
                            // the cache before the callback runs.
                            selectAllFlag = false;
                            selectedCities.clear();
                            cacheService.storeSelectedCities(selectedCities);
                            onSelectAll.unSelectAll();
                        }
                    }

                }
            });

            // Fires for taps and for setChecked alike, and skips any text that is part of "SELECT
            // ALL".
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!("SELECT ALL".contains(buttonView.getText().toString()))) {
                        if (isChecked) {
                            // Guarded so a city is held only once, even when restoreSelection
                            // checks it again.
                            if (!selectedCities.contains(buttonView.getText().toString())) {
                                selectedCities.add(buttonView.getText().toString());
                            }
                        }else{
                            // Removes every copy through the iterator, which avoids
                            // ConcurrentModificationException inside the loop.
                            Iterator<String> items = selectedCities.iterator();
                            while (items.hasNext()) {
                                if (items.next().equals(buttonView.getText().toString()))
                                    items.remove();
                            }
                        }
                    }
                }
            });
            // The listener is set again on every bind, and each one calls the same callback.
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelectAll.saveSelections();
                }
            });
        }else {
            // Reached only for an empty list: the button stays visible but cannot be pressed.
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setEnabled(false);
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView itemText;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.item_checkbox);
            itemText = view.findViewById(R.id.item_text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.i("listOfCities.size() "," %% "+listOfCities.size());
        // Every position uses the same view type.
        return R.layout.activity_shop_selection_list_checkbox;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ArrayList<String> getSelectedCities() {
        // Returns the live list rather than a copy, so later ticks change what the caller holds.
        return selectedCities;
    }

    public ArrayList<CheckBox> getCheckBoxes(){
        return checkBoxes;
    }

    /**
     * Case-insensitive substring filter over every entry. An empty query shows them all.
     */
    class filter_here extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();

            // An empty query returns the full list itself, so publishing it makes listOfCities and
            // allCities one object again.
            if (charSequence.length() == 0) {
                results.values = allCities;
                results.count = allCities.size();
            } else {
                ArrayList<String> filterCityLists = new ArrayList<String>();
                // The query and each entry are lowercased, so "new" matches "NEW_YORK", and SELECT
                // ALL stays only for queries such as "all".
                charSequence = charSequence.toString().toLowerCase();
                for (int i = 0; i < allCities.size(); i++) {
                    String data = allCities.get(i);
                    //Data holder is list of String

                    if (data.toLowerCase().contains(charSequence)) {

                        filterCityLists.add(data);
                    }
                }
                results.values = filterCityLists;
                results.count = filterCityLists.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The filtered result is the list shown; later filters search every entry again.
            listOfCities = (ArrayList<String>) filterResults.values;
            // Redraws every row, so restoreSelection runs again for each box shown.
            notifyDataSetChanged();
        }
    }

    /**
     * With select-all on, every box is checked and uncached cities are added to selectedCities.
     * With it off, a box is checked only when its text is in the cached list or already ticked
     * (in selectedCities); otherwise it is unchecked.
     */
    public void restoreSelection(CheckBox checkbox){
        // This local shadows the field: below, selectedCities alone means the cached names and
        // this.selectedCities means the live ones.
        ArrayList<String> selectedCities = cacheService.retrieveSelectedCities();
        if (selectAllFlag){
            if (selectedCities == null){
                selectedCities = new ArrayList<String>();
            }
            // With select-all on, every box is checked regardless of the cache.
            checkbox.setChecked(true);
            if (!(selectedCities.contains(checkbox.getText().toString())) && !(checkbox.getText()=="SELECT ALL")){
                if (!this.selectedCities.contains(checkbox.getText().toString())) {
                    this.selectedCities.add(checkbox.getText().toString());
                }
            }else{
                // The cached list becomes the live list only while the live list is empty, so
                // ticks made since then are kept.
                if (this.selectedCities == null || this.selectedCities.size() ==0) {
                    this.selectedCities = selectedCities;
                }
            }
        }
        else {
            // With select-all off, the box first mirrors the live list, and the cache checks below
            // may then override that.
            checkbox.setChecked(this.selectedCities.contains(checkbox.getText().toString()));
            if (selectedCities !=null){
                if(selectedCities.size() == listOfCities.size()-1 && checkbox.getText()=="SELECT ALL" && !(checkbox.isChecked())){
                    checkbox.setChecked(true);
                }
                String textChkItem =  (String) checkbox.getText();
                // Skip checkboxes without text
                if(textChkItem != null){
                    // A cached name is checked and added to the live list if it is not there
                    // already.
                    if (selectedCities.contains(textChkItem)){
                        checkbox.setChecked(true);
                        if (!this.selectedCities.contains(textChkItem)) {
                            this.selectedCities.add(checkbox.getText().toString());
                        }
                    } else if (!"SELECT ALL".equals(textChkItem) && !this.selectedCities.contains(textChkItem)) {
                        // A city in neither list is unchecked; SELECT ALL is excluded from this,
                        // so it keeps the state set above.
                        checkbox.setChecked(false);
                        Iterator<String> items = this.selectedCities.iterator();
                        while (items.hasNext()) {
                            if (items.next().equals(checkbox.getText().toString()))
                                items.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the given cities, with the SELECT ALL row first again.
     */
    public void refresh(List<String> listOfCities) {
        // Points back at the full list before refilling, dropping any filtered list; the argument
        // must be a different list from allCities, or the clear would empty it before the copy.
        this.listOfCities = allCities;
        this.listOfCities.clear();
        this.listOfCities.addAll(listOfCities);
        // SELECT ALL goes back to index 0 after the refill, so an argument that already holds
        // SELECT ALL would show it twice.
        addSelectAll();
        notifyDataSetChanged();
    }
    @Override
    public Filter getFilter() {
        return new filter_here();
    }

    private void addSelectAll() {
        // A null list is left unchanged.
        if (listOfCities != null) {
            listOfCities.add(0, "SELECT ALL"); // at 0 position sets the "SELECT ALL" alias as first item
        }
    }
    private static String toCamelCase(final String given) {
        final StringBuilder result = new StringBuilder();

        // Lowercases the name, splits it on underscores, capitalizes each part and joins the
        // parts, so "NEW_YORK" gives "NewYork". An empty part, from an empty name or a leading or
        // doubled underscore, makes substring(0,1) throw StringIndexOutOfBoundsException.
        for (final String word : given.toLowerCase().split("_")) {
            result.append(word.substring(0,1).toUpperCase());
            result.append(word.substring(1));
        }

        return result.toString();
    }
}
