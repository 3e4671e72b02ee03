/*
 * A RecyclerView adapter that shows one checkbox row per shop, lets the user hold at most one
 * selected shop, and can narrow the rows with a name filter. The constructor keeps the given list
 * as the displayed list and a private copy as the search base. The filter builds a new displayed
 * list from that copy, and refresh refills the displayed list and rebuilds the copy. Each bind
 * restores the row's checked state, from the cache until the first checkbox change and from the
 * in-memory selection after that. Each bind also wires the external save button to
 * onSelectAll.saveSelections.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopListAdapterNew extends RecyclerView.Adapter<ShopListAdapterNew.ViewHolder> implements Filterable {

    /**
     * The list of shop names
     */
    private List<DRPLocationItem> listOfShops;

    private Context context;

    private ShopSelectionCacheService cacheService;
    /**
     * In-memory selection that getSelectedShops returns as this same list. Rows add a shop only
     * while it is empty, so it holds at most one entry.
     */
    private ArrayList<DRPLocationItem> selectedShops = new ArrayList<DRPLocationItem>();
    /**
     * When the selection already has this many entries, checking another box undoes the check and
     * shows a toast.
     */
    private int selectionLimit = 1;

    private int selectionCount = 0;

    /**
     * The complete list of shops that filtering searches.
     */
    private List<DRPLocationItem> fullListOfShops;

    /**
     * Set on the first checkbox change and never cleared. Once it is set, restoreSelection stops
     * using the cached selection.
     */
    private boolean selectionEdited = false;

    /**
     * Interface for fragment to get callback while operation of select all option.
     */
    private OnSelectAll onSelectAll;

    /**
     * The save button is a view outside the list, not a row. Every bind sets its visibility and
     * enabled state and attaches its click listener again.
     */
    private View saveButton;

    public ShopListAdapterNew(Context context, List<DRPLocationItem> shops, OnSelectAll onSelectAll, View btnSave) {
        this.listOfShops = shops;
        // This is a separate copy, so a filter result that replaces listOfShops does not change
        // what later searches scan.
        this.fullListOfShops = new ArrayList<>(shops);
        this.onSelectAll = onSelectAll;
        this.context = context;
        this.saveButton = btnSave;
        cacheService = new ShopSelectionCacheService(context, SalvorRuntimeVariableProvider.getCurrentUserId(context) + "msoCache");
    }

    @Override
    public ShopListAdapterNew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context context = parent.getContext();
        // Replaces the constructor's context with the parent's context, which the checkbox
        // listener then uses for the toast.
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        view = inflater.inflate(R.layout.activity_shop_selection_list_checkbox, parent, false);

        return new ViewHolder(view);
    }

    //membuat kelas ViewHolder untuk menggunakan kembali layout item
    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView itemText;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            itemText = (TextView) itemView.findViewById(R.id.item_text);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(listOfShops.size()>0) { // checkbox & text
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
            final DRPLocationItem shop = listOfShops.get(position);
            final CheckBox checkBox = holder.checkBox;
            holder.itemText.setText(shop.getName());
            checkBox.setText(shop.getName());
            // The recycled row's listener holds the shop it was bound to; drop it before restoring.
            checkBox.setOnCheckedChangeListener(null);
            restoreSelection(shop, checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    selectionEdited = true;
                    if (isChecked) {
                        if (selectedShops != null) {
                            // Example: the selection holds A and the user checks B.
                            // setChecked(false) calls this listener again with isChecked false.
                            // The first selected name is A, not B, so nothing is removed.
                            if (selectedShops.size() == selectionLimit) {
                                v.setChecked(false);
                                Toast.makeText(context, "Only one location is able to be selected.", Toast.LENGTH_SHORT).show();
                            } else {
                                // The box is already checked here, so CompoundButton sees no
                                // change and does not call the listener again.
                                v.setChecked(true);
                                if (selectedShops.size() == 0) {
                                    selectedShops.add(shop);
                                }
                            }
                        }
                    } else {
                        // only the first selected shop is checked against the unchecked name
                        Iterator<DRPLocationItem> iterator = selectedShops.iterator();
                        // Removal matches by name, which works because the checkbox text was set
                        // to the shop name when the row was bound.
                        if (iterator.hasNext() && iterator.next().getName().equals(v.getText().toString())) {
                            iterator.remove();
                        }
                    }
                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectAll.saveSelections();
                }
            });
        }
        else{
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(false);
        }

    }

    @Override
    public int getItemViewType(int position) {

        return R.layout.activity_shop_selection_list_checkbox;
    }

    @Override
    public int getItemCount() {
        // The count has no extra row because the save button lives outside the list.
        return listOfShops.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Filter getFilter() {
        return new ShopListAdapterNew.filter_here();
    }

    /**
     * Replaces the shop list with the given items.
     */
    public void refresh(List<DRPLocationItem> items) {
        // This clears whatever list is displayed at that moment. That is the caller's list until a
        // filter publishes its own list.
        listOfShops.clear();
        listOfShops.addAll(items);
        // The search base is rebuilt from the new items, so later filters search them.
        fullListOfShops = new ArrayList<>(listOfShops);
        notifyDataSetChanged();
    }

    public ArrayList<DRPLocationItem> getSelectedShops() {
        return selectedShops;
    }

    //Classes for filter
    class filter_here extends android.widget.Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty constraint returns a copy of the complete list.
            if (constraint.length() == 0) {
                // Returning a copy means publishResults never makes listOfShops the same object as
                // fullListOfShops. Otherwise refresh would clear the search base.
                results.values = new ArrayList<>(fullListOfShops);
                results.count = fullListOfShops.size();
                return results;
            } else {
                ArrayList<DRPLocationItem> filter_list = new ArrayList<>();
                // The match is a case-insensitive substring test in the default locale. For
                // example, "main" matches both "Main Street Body" and "Westmain".
                String compare = constraint.toString().toLowerCase();
                for (int i = 0; i < fullListOfShops.size(); i++) {
                    String data = fullListOfShops.get(i).getName();
                    if (data.toLowerCase().contains(compare)) {
                        filter_list.add(fullListOfShops.get(i));
                    }
                }
                results.values = filter_list;
                results.count = filter_list.size();
                return results;
            }
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        protected void publishResults(CharSequence s, FilterResults r) {
            // After this point listOfShops is the filtered list. A later filter searches the
            // complete list, and refresh clears and refills this list.
            listOfShops = (ArrayList<DRPLocationItem>) r.values;
            notifyDataSetChanged();
        }

    }

    public void restoreSelection(DRPLocationItem selectedShop, CheckBox checkBox) {
        // The cache is read on every bind, but it is only used until selectionEdited becomes true.
        ArrayList<DRPLocationItem> selectedShops = cacheService.retrieveSelectedShops();
        if (selectedShops != null && !selectionEdited) {
            if (selectedShop != null) {
                for (DRPLocationItem shop : selectedShops) {
                    // Each cached entry sets the checked state in turn, so the state left on the
                    // box comes from the last cached entry compared.
                    if (shop.equals(selectedShop)) {
                        checkBox.setChecked(true);
                        // A cached match is copied into the in-memory selection only while that
                        // selection is empty, so it keeps at most one shop.
                        if (this.selectedShops.size() == 0) this.selectedShops.add(shop);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            }
        } else {
            // This branch runs when there is no cache or after any edit. Here the state comes only
            // from selectedShops, and the text check only requires that the box has text.
            String name = (String) checkBox.getText();
            if (name != null) {
                if (this.selectedShops.contains(selectedShop)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }


    }
}
