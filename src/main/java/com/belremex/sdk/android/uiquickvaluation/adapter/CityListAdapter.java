/*
 * Backs a RecyclerView list of city checkboxes, with a SELECT ALL row first, a save-button row
 * last and a search filter. The constructor inserts SELECT ALL into the caller's list, and
 * listOfCities and allCities then share that list until a filter result replaces listOfCities. On
 * each bind, restoreSelection seeds the box from a per-user ShopSelectionCacheService, and from
 * then on the checked-change listener keeps selectedCities in step with the boxes. Saving and the
 * whole-list actions go out through the OnSelectAll callback, and getSelectedCities exposes the
 * live selection.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> implements Filterable {

    /**
     * Shown rows; it is the same object as allCities until publishResults swaps in a filter
     * result, and its size also marks the save row's position.
     */
    private java.util.List<String> listOfCities;
    /** Every entry, SELECT ALL included; listOfCities is the part a search shows. */
    private final java.util.List<String> allCities;
    /**
     * Replaced by the parent's context in onCreateViewHolder.
     */
    private Context context;
    private OnSelectAll onSelectAll;
    /**
     * Loaded from the cache in the constructor; while true, restoreSelection checks every box it
     * binds.
     */
    private boolean selectAllFlag =false;
    protected SharedPreferences prefs;
    /**
     * Per-user cache, named from the current user id plus "msoCache", holding the select-all flag
     * and the ticked city names.
     */
    private ShopSelectionCacheService cacheService;
    /**
     * Appended on every bind with no check for duplicates, so a recycled box appears once per
     * bind.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private ArrayList<CheckBox> allSelectedCheckBoxes= new ArrayList<>();
    /**
     * City names ticked now; the listeners never add SELECT ALL, and restoreSelection may replace
     * this object with the cached list.
     */
    private ArrayList<String> selectedCities = new ArrayList<>();

    /**
     * Keeps the given list without copying it and inserts SELECT ALL at its index 0, so the
     * caller's list changes too; a null list is skipped by addSelectAll but makes getItemCount
     * throw.
     */
    public CityListAdapter(Context context, List<String> listOfCities, OnSelectAll onSelectAll) {
        this.listOfCities = listOfCities;
        this.allCities = listOfCities;
        this.onSelectAll = onSelectAll;
        addSelectAll();
        this.context = context;
        selectedCities.clear();
        // The cache name depends on the current user, so each user keeps a separate selection.
        cacheService = new ShopSelectionCacheService(context, SalvorRuntimeVariableProvider.getCurrentUserId(context) +"msoCache");
        // Restores the stored select-all state, which decides which branch restoreSelection takes.
        selectAllFlag = cacheService.retrieveSelectAllFlag();
    }

    @Override
    public int getItemCount() {
        // One more than the shown list, for the save row: with SELECT ALL plus 3 cities there are
        // 5 rows, and the save row is at position 4.
        return listOfCities.size() + 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // From here on the parent's context is used instead of the one given to the constructor.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        // viewType is a layout id returned by getItemViewType, so it names the layout to inflate
        // directly.
        if(viewType == R.layout.activity_shop_selection_list_checkbox){
            view = inflater.inflate(R.layout.activity_shop_selection_list_checkbox, parent, false);
        }
        else{
            view = inflater.inflate(R.layout.shop_selection_save_btn, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Log.i("listOfCities.size() "," "+listOfCities.size());
        // The position equal to the list size is the extra row from getItemCount, which holds only
        // the save button.
        if (i == listOfCities.size()) {
            viewHolder.saveBtn.setEnabled(true);
            viewHolder.saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelectAll.saveSelections();
                }
            });
        } else {
            String itemText = listOfCities.get(i);
            CheckBox checkbox = viewHolder.checkBox;
            // Added on every bind, whether or not this box is already in the list.
            checkBoxes.add(checkbox);
            // The label shows a cased form, while the checkbox text keeps the raw name that the
            // listeners and the cache compare.
            viewHolder.itemText.setText(toCamelCase(itemText));
            viewHolder.checkBox.setText(itemText);
            // Runs before this bind's listeners are set, so a setChecked here fires the listener
            // left from the holder's previous bind; that listener reads the text from the view,
            // which already holds the new name.
            restoreSelection(checkbox);
            // onClick runs after the box has toggled, so isChecked gives the new state; only the
            // SELECT ALL row acts here, while city ticks go through the checked-change listener
            // below.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = ((CheckBox)v);                    
                        if ("SELECT ALL".equals(checkBox.getText().toString())) {
                        if (checkBox.isChecked()) {
                            // Turning it on only sets the flag and tells the callback; nothing is
                            // written to the cache at this point.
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
            
            // Fires for taps and for setChecked alike, so programmatic checks in restoreSelection
            // also update selectedCities.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                     // Skips any text that is part of "SELECT ALL", which includes SELECT ALL
                     // itself.
                     if (!("SELECT ALL".contains(buttonView.getText().toString()))) {
                        if (isChecked) {                   
                            // Guarded so a city is held only once, even when restoreSelection
                            // checks it again.
                            if (!selectedCities.contains(buttonView.getText().toString())) {
                                selectedCities.add(buttonView.getText().toString());
                            }
                        }else{
                            // Removes every copy through the iterator, which avoids
                            // ConcurrentModificationException while removing inside the loop.
                            Iterator<String> items = selectedCities.iterator();
                            while (items.hasNext()) {
                             if (items.next().equals(buttonView.getText().toString()))
                                 items.remove();
                            }   
                        }
                     }
                 }
             });
            }

    }


    /**
     * Both row types share this holder; findViewById returns null for an id the inflated layout
     * lacks, so only the fields of that row's layout are set.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView itemText;
        private Button saveBtn;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.item_checkbox);
            itemText = view.findViewById(R.id.item_text);
            saveBtn = view.findViewById(R.id.save_selection);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.i("listOfCities.size() "," %% "+listOfCities.size());
        // The save row sits at the index equal to the list size and every other position is a
        // checkbox row; the returned value doubles as the layout to inflate.
        return position == listOfCities.size() ? R.layout.shop_selection_save_btn : R.layout.activity_shop_selection_list_checkbox;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the live list rather than a copy, so later ticks change what the caller holds.
     */
    public ArrayList<String> getSelectedCities() {
        return selectedCities;
    }

    public ArrayList<CheckBox> getCheckBoxes(){
        return checkBoxes;
    }

    /**
     * Case-insensitive substring filter over every entry. An empty query returns them all.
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
                // The query and each entry are lowercased, so the match ignores case: "new"
                // matches "NEW_YORK".
                charSequence = charSequence.toString().toLowerCase();
                // SELECT ALL is one of the entries, so it stays in the results only when the query
                // is part of it, such as "all".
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
            // Replaces the list reference with the result; the next filter searches every entry
            // again, and refresh() refills them all.
            listOfCities = (ArrayList<String>) filterResults.values;
            // Redraws every row, so restoreSelection runs again for each box shown.
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the box from the cache. With select-all on, every box is checked and its city is added
     * unless already cached. If it is already cached, the cached list becomes selectedCities only
     * while selectedCities is empty. With select-all off, only cached or already ticked cities are
     * checked.
     */
    public void restoreSelection(CheckBox checkbox){
        // This local shadows the field: below, selectedCities alone means the cached names and
        // this.selectedCities means the live ones.
        ArrayList<String> selectedCities = cacheService.retrieveSelectedCities();
        if (selectAllFlag){
            // A missing cache counts as having no cached names.
            if (selectedCities == null){
                selectedCities = new ArrayList<String>();
            }
            // With select-all on, every box, SELECT ALL included, is checked regardless of the
            // cache.
            checkbox.setChecked(true);
            // A city that is not yet cached is added to the live list, at most once.
            if (!(selectedCities.contains(checkbox.getText().toString())) && !"SELECT ALL".equals(checkbox.getText().toString())){
                if (!this.selectedCities.contains(checkbox.getText().toString())) {
                    this.selectedCities.add(checkbox.getText().toString());
                }
            }else{
            // For a cached city or SELECT ALL, the cached list becomes the live list, but only
            // while the live list is empty, so ticks made since then are kept.
            if (this.selectedCities == null || this.selectedCities.size() ==0) {             
                this.selectedCities = selectedCities;
            }   
            }
        } 
        else {
             // With select-all off, the box first mirrors the live list, and the cache checks
             // below may then override that.
             checkbox.setChecked(this.selectedCities.contains(checkbox.getText().toString()));
            if (selectedCities !=null){
                // SELECT ALL is checked when the cache holds one name per shown city: with SELECT
                // ALL plus 3 cities shown (size 4), a cache of 3 names qualifies. Under a filter
                // the shown list is shorter, so the count is compared against the shorter list.
                if(selectedCities.size() == listOfCities.size()-1 && "SELECT ALL".equals(checkbox.getText().toString()) && !(checkbox.isChecked())){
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
                    } else if (!this.selectedCities.contains(textChkItem)) {
                        // A name in neither list is unchecked.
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

    public void refresh(List<String> listOfCities) {
        // Points back at the full list before refilling, which drops any filtered list; the refill
        // goes into allCities, which is the same list that was passed to the constructor.
        this.listOfCities = allCities;
        // The argument must be a different list from allCities, or this clear would empty it
        // before the copy; SELECT ALL is not added back here.
        this.listOfCities.clear();
        this.listOfCities.addAll(listOfCities);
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

        // Lowercases the name, splits it on underscores, capitalizes each part and joins the parts
        // with no separator, so "NEW_YORK" gives "NewYork" and "SELECT ALL" gives "Select all". An
        // empty part, as from an empty name or a leading or doubled underscore, makes
        // substring(0,1) throw StringIndexOutOfBoundsException; split drops trailing underscores.
        for (final String word : given.toLowerCase().split("_")) {
            result.append(word.substring(0,1).toUpperCase());
            result.append(word.substring(1));
        }

        return result.toString();
    }
}
