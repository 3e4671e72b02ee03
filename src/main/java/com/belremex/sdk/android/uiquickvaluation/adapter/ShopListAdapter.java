package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * The list has one extra trailing row for the save button. For example, 3 shops give 4 items, and
 * position 3 is the save row.
 */
public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder> implements Filterable {

    /**
     * The list of shop names
     */
    private List<DRPLocationItem> listOfShops;

    /**
     * The full list of shops, searched by the filter
     */
    private List<DRPLocationItem> allShops;

    private Context context;

    protected SharedPreferences prefs;

    private ShopSelectionCacheService cacheService;
    private ArrayList<DRPLocationItem> selectedShops = new ArrayList<DRPLocationItem>();
    private int selectionLimit = 1;

    private int selectionCount = 0;

    private boolean cacheApplied = false;

    /**
     * Interface for fragment to get callback while operation of select all option.
     */
    private OnSelectAll onSelectAll;

    public ShopListAdapter(Context context, List<DRPLocationItem> shops, OnSelectAll onSelectAll) {
        this.listOfShops = shops;
        this.allShops = shops;
        this.onSelectAll = onSelectAll;
        this.context = context;
        // Cached selections are kept per user, under a key made from the current user id plus
        // "msoCache".
        cacheService = new ShopSelectionCacheService(context, SalvorRuntimeVariableProvider.getCurrentUserId(context) + "msoCache");
    }

    @Override
    public ShopListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context context = parent.getContext();
        // The parent's context replaces the constructor's context and is later used to show
        // toasts.
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        // The view type is the layout resource id returned by getItemViewType.
        if (viewType == R.layout.activity_shop_selection_list_checkbox) {
            view = inflater.inflate(R.layout.activity_shop_selection_list_checkbox, parent, false);

        } else {
            view = inflater.inflate(R.layout.shop_selection_save_btn, parent, false);
        }

        return new ViewHolder(view);
    }

    //membuat kelas ViewHolder untuk menggunakan kembali layout item
    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView itemText;
        private Button saveBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each layout has only some of these ids, so saveBtn is null on checkbox rows and
            // checkBox is null on the save row. A binding must use only the fields of its own
            // layout.
            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            itemText = (TextView) itemView.findViewById(R.id.item_text);
            saveBtn = (Button) itemView.findViewById(R.id.save_selection);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A position equal to the shop count is the save row.
        if (position == listOfShops.size()) { // save btn
            holder.saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectAll.saveSelections();
                }
            });
        } else { // checkbox & text
            final DRPLocationItem shop = listOfShops.get(position);
            final CheckBox checkBox = holder.checkBox;
            holder.itemText.setText(shop.getName());
            checkBox.setText(shop.getName());
            // The recycled row's listener holds the shop it was bound to; drop it before restoring.
            checkBox.setOnCheckedChangeListener(null);
            restoreSelection(shop, checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    cacheApplied = true;
                    if (isChecked) {
                        if (selectedShops != null) {
                            // When the limit of one is already reached, the new check is undone
                            // and a toast is shown. Undoing it calls this listener again with
                            // isChecked false. That call removes the stored shop only if its name
                            // equals this box's text.
                            if (selectedShops.size() == selectionLimit) {
                                v.setChecked(false);
                                Toast.makeText(context, "Only one location is able to be selected.", Toast.LENGTH_SHORT).show();
                            } else {
                                v.setChecked(true);
                                // A shop is stored only when nothing is selected, so the selection
                                // list never holds more than one shop.
                                if (selectedShops.size() == 0) {
                                    selectedShops.add(shop);
                                }
                            }
                        }
                    } else {
                        // only the first selected shop is checked against the unchecked name
                        Iterator<DRPLocationItem> iterator = selectedShops.iterator();
                        if (iterator.hasNext() && iterator.next().getName().equals(v.getText().toString())) {
                            iterator.remove();
                        }
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position == listOfShops.size()) {
            return R.layout.shop_selection_save_btn;
        }
        return R.layout.activity_shop_selection_list_checkbox;
    }

    @Override
    public int getItemCount() {
        return listOfShops.size() + 1; // +1 for save button
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Filter getFilter() {
        return new filter_here();
    }

    /**
     * Replaces the shop list with the given items.
     */
    public void refresh(List<DRPLocationItem> items) {
        listOfShops = allShops;
        listOfShops.clear();
        listOfShops.addAll(items);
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
            // An empty constraint returns the full list itself, not a copy.
            if (constraint.length() == 0) {
                results.values = allShops;
                results.count = allShops.size();
                return results;
            } else {
                ArrayList<DRPLocationItem> filter_list = new ArrayList<>();
                String compare = constraint.toString().toLowerCase();
                for (int i = 0; i < allShops.size(); i++) {
                    String data = allShops.get(i).getName();
                    // Matching is a case-insensitive substring test on the name, and every shop
                    // must have a non-null name.
                    if (data.toLowerCase().contains(compare)) {
                        filter_list.add(allShops.get(i));
                    }
                }
                results.values = filter_list;
                results.count = filter_list.size();
                return results;
            }
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        protected void publishResults(CharSequence s, FilterResults r) {
            // After this point listOfShops is the filtered list. A later filter searches the full
            // list, and refresh clears and refills the full list.
            listOfShops = (ArrayList<DRPLocationItem>) r.values;
            notifyDataSetChanged();
        }

    }

    /**
     * The checked state comes from the in-memory selection. A cached match is copied into the
     * in-memory selection only while that selection is empty and no box has been changed yet.
     */
    public void restoreSelection(DRPLocationItem selectedShop, CheckBox checkBox) {
        ArrayList<DRPLocationItem> selectedShops = cacheApplied ? null : cacheService.retrieveSelectedShops();
        if (selectedShops != null) {
            if (selectedShop != null) {
                for (DRPLocationItem shop : selectedShops) {
                    if (shop.equals(selectedShop)) {
                        if (this.selectedShops.size() == 0) this.selectedShops.add(shop);
                    }
                }
                checkBox.setChecked(this.selectedShops.contains(selectedShop));
            }
        } else {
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
