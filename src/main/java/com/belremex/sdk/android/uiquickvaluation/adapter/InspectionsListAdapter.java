package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.activity.AllInspectionsStaffMapActivity;
import com.belremex.sdk.android.uiquickvaluation.util.InspectionDateFormatter;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;

import java.util.ArrayList;
import java.util.Locale;

/** Custom list adapter used to display the list of inspections. */
public class InspectionsListAdapter extends BaseAdapter implements ListAdapter {
    /** The application logging tag. */
    public static final String TAG = "InspectionsListAdapter";

    /** The application context. */
    private Context context;

    /** List of inspections to display. */
    private java.util.List<com.belremex.sdk.android.domain.salvor.SalvageAssignment> inspectionList;

    /** The filtered and optionally ordered inspections list. */
    private java.util.List<com.belremex.sdk.android.domain.salvor.SalvageAssignment> inspectionDisplayList;
    private ListView listView;

    private int accessibilityFocusedItemIndex;


    /**
     * Taps are delivered only when the hosting context implements this interface; the adapter
     * casts the context to it.
     */
    public interface InspectionListClickListener {
        void onItemClicked(com.belremex.sdk.android.domain.salvor.SalvageAssignment salvageAssignment);
    }

    /**
     * The given list is kept by reference as the full source, and a separate copy is made for
     * display, so filtering never removes items from the source. A null list gives an empty
     * display list.
     */
    public InspectionsListAdapter(Context context, java.util.List inspectionList, ListView listView) {
        this.context = context;
        this.inspectionList = inspectionList;

        if (inspectionList != null) {
            inspectionDisplayList = new ArrayList<>(inspectionList);
        } else {
            this.inspectionList = new ArrayList<>();
            inspectionDisplayList = new ArrayList<>();
        }

        this.listView = listView;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows the filtered display list, not the full list, so a search that matches
        // nothing reports the adapter as empty.
        if (inspectionDisplayList == null) {
            return true;
        }

        if (inspectionDisplayList.size() < 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        return inspectionDisplayList.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {

        // The layout depends only on the context type, which is fixed for the adapter's lifetime.
        // Every row uses the same layout, so one view type is enough and recycled views always
        // match.
        if(context instanceof AllInspectionsStaffMapActivity) {
            if (convertView == null) {
                android.view.LayoutInflater inflater = (android.view.LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_staff_inspector_list_item, parent, false);
            }

            final com.belremex.sdk.android.domain.salvor.SalvageAssignment salvageAssignment = inspectionDisplayList.get(position);

            if (salvageAssignment != null) {
                // The spoken description ends in a one-based position and the filtered count, for
                // example position 2 of 5 rows reads "Item 3 of 5 in list " plus the layout's tag.
                // The tag must be set in the layout, or toString() fails on null.
                LinearLayout inspectionDetailsLayout = (LinearLayout) convertView.findViewById(R.id.inspectionDetailsLayout);
                ((TextView) convertView.findViewById(R.id.ymmTextView)).setText(InspectionDateFormatter.getYmmStr(salvageAssignment));
                ((TextView) convertView.findViewById(R.id.claimNumberValueTextView)).setText(salvageAssignment.getCustClmRefId());
                ((TextView) convertView.findViewById(R.id.timeSlot)).setText(InspectionDateFormatter.getFormattedDateStr(salvageAssignment.getSlvgAsignConfirmDt()));
                ((TextView) convertView.findViewById(R.id.timeSlot)).setContentDescription(
                        InspectionDateFormatter.getFormattedDateStrDescription(salvageAssignment.getSlvgAsignConfirmDt())
                                + " Item " + (position + 1) + " of " + getCount() + " in list " + inspectionDetailsLayout.getTag().toString());
            }

            // The listener is replaced on every bind because the row view is recycled. It captures
            // this row's assignment, so a reused view never reports the previous row. If the
            // context does not implement the interface, taps do nothing.
            convertView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (context instanceof InspectionListClickListener) {
                        String anEnabled = String.valueOf(position);
                        InspectionListClickListener listener = (InspectionListClickListener)context;
                        listener.onItemClicked(salvageAssignment);
                    }
                }
            });
        } else {
            if (convertView == null) {
                android.view.LayoutInflater inflater = (android.view.LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_inspector_list_item, parent, false);
            }

            final com.belremex.sdk.android.domain.salvor.SalvageAssignment salvageAssignment = inspectionDisplayList.get(position);

            if (salvageAssignment != null) {
                LinearLayout inspectionDetailsLayout = (LinearLayout) convertView.findViewById(R.id.inspectionDetailsLayout);
                ((TextView) convertView.findViewById(R.id.ymmTextView)).setText(InspectionDateFormatter.getYmmStr(salvageAssignment));
                ((TextView) convertView.findViewById(R.id.claimNumberValueTextView)).setText(salvageAssignment.getCustClmRefId());
                ((TextView) convertView.findViewById(R.id.companyValueTextView)).setText(salvageAssignment.getInscoNm());

                // A missing lot number hides the whole lot field instead of showing an empty
                // value.
                if(salvageAssignment.getSlvgVndrLotNum() == null){
                    convertView.findViewById(R.id.lotFieldContainer).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.lotFieldContainer).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.lotValueTextView)).setText(String.valueOf(salvageAssignment.getSlvgVndrLotNum()));
                }

                // DRP mode shows the sent date; every other mode shows the assignment confirm
                // date.
                if(QV_MODE.get(context) != QV_MODE.DRP) {
                    ((TextView) convertView.findViewById(R.id.timeSlot)).setText(InspectionDateFormatter.getFormattedDateStr(salvageAssignment.getSlvgAsignConfirmDt()));
                    ((TextView) convertView.findViewById(R.id.timeSlot)).setContentDescription(
                            InspectionDateFormatter.getFormattedDateStrDescription(salvageAssignment.getSlvgAsignConfirmDt())
                                    + " Item " + (position + 1) + " of " + getCount() + " in list " + inspectionDetailsLayout.getTag().toString());
                } else {
                    ((TextView) convertView.findViewById(R.id.timeSlot)).setText(InspectionDateFormatter.getFormattedDrpDate(salvageAssignment.getSentDate()));
                    ((TextView) convertView.findViewById(R.id.timeSlot)).setContentDescription(
                            InspectionDateFormatter.getFormattedDrpDateDescription(salvageAssignment.getSentDate())
                                    + " Item " + (position + 1) + " of " + getCount() + " in list " + inspectionDetailsLayout.getTag().toString());
                }
            }

            convertView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (context instanceof InspectionListClickListener) {
                        InspectionListClickListener listener = (InspectionListClickListener)context;
                        listener.onItemClicked(salvageAssignment);
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change after a filter or sort; this matches hasStableIds
        // returning false.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return inspectionDisplayList.get(position);
    }

    @Override
    public int getItemViewType(int position) { return 0; }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Filters the original set of items by removing all items that do not start with the given value. The value to
     * filter by is not case sensitive.
     * @param value The value or search text to filter against.
     */
    public void filter(String value) {
        // 1. Get the value in lower case...all comparisons will be compared to the lower case equivalent to make the
        // search not case sensitive.
        String lowerValue = value.toLowerCase(Locale.getDefault());

        // 2. Reset display list
        inspectionDisplayList.clear();

        // 3. Check to see if the search text length is 0, if it is then just add all the original items because there
        // is nothing to filter against and skip the rest of the logic.
        if (lowerValue.length() == 0) {
            // An empty search restores every item in the full list's current order, including any
            // earlier sort.
            inspectionDisplayList.addAll(inspectionList);
        } else {
            // 4. There is something in the search box so now do the filter and add matching items to the inspection
            // display list.
            for (com.belremex.sdk.android.domain.salvor.SalvageAssignment inspection : inspectionList) {
                // Fields are tried in a fixed order and the first match adds the item. An
                // inspection is therefore added at most once, even when several fields match.
                // Matching always runs over the full list, so a new search replaces the previous
                // result rather than narrowing it. The value must not be null.
                if (inspection.getCustClmRefId() != null && inspection.getCustClmRefId().toLowerCase().startsWith(lowerValue)) {
                    inspectionDisplayList.add(inspection);

                } else if (inspection.getVehMake() != null && inspection.getVehMake().toLowerCase().startsWith(lowerValue)) {
                    inspectionDisplayList.add(inspection);

                } else if (inspection.getVehModel() != null && inspection.getVehModel().toLowerCase().startsWith(lowerValue)) {
                    inspectionDisplayList.add(inspection);

                } else if (inspection.getVehYear() != null && inspection.getVehYear().toString().startsWith(lowerValue)) {
                    inspectionDisplayList.add(inspection);

                } else if (inspection.getCompanyCode() != null && inspection.getInscoNm() != null && inspection.getInscoNm().toLowerCase().startsWith(lowerValue)) {
                    inspectionDisplayList.add(inspection);
                }
            }
        }

        // 5. Notify that datasource changed and to recompute display
        notifyDataSetChanged();
    }

    /**
     * Updates the list of items in the list, setting all items to the original list and resetting the  display list so
     * that all items are displayed in the list and none of the original items are filtered.
     *
     * @param items The list of items to set in the current list.
     */
    public void setList(java.util.List<com.belremex.sdk.android.domain.salvor.SalvageAssignment> items) {
        // 1. Validate items, if null set to default new list to ensure we don't have exceptions...will just be empty
        // list if null.
        if (items == null) {
            // The list given to the constructor is cleared and refilled in place, so its owner
            // sees the new contents. Passing that same list instance back in would empty it,
            // because it is cleared before being copied.
            items = new ArrayList<com.belremex.sdk.android.domain.salvor.SalvageAssignment>();
        }

        // 2. Clear and reset the original inspection items list with the new items.
        inspectionList.clear();
        inspectionList.addAll(items);

        // 3. Clear and reset the display list, we will assume that all items will be displayed by default.
        inspectionDisplayList.clear();
        inspectionDisplayList.addAll(inspectionList);

        // 4. Notify that datasource changed and to recompute display
        notifyDataSetChanged();
    }

    /**
     * Sorts the list of inspections based on the given comparator.
     * @param comparator The comparator used to sort the list of inspections.
     */
    public void sort(java.util.Comparator<com.belremex.sdk.android.domain.salvor.SalvageAssignment> comparator) {
        logOrder();

        // 1. Sort the original full list of inspections using the comparator to do the actual sorting comparisons.
        java.util.Collections.sort(inspectionList, comparator);

        // 2. Now clear the display list and add in all of the newly sorted inspections to that they can be displayed
        // in their newly ordered state.
        inspectionDisplayList.clear();
        // Resetting the display list drops any active filter; every item is shown in the new
        // order.
        inspectionDisplayList.addAll(inspectionList);

        logOrder();

        // 3. Notify that datasource changed and to recompute display
        notifyDataSetChanged();
    }

    /**
     * Writes each item's lot, confirm date and last-modified value at info level under the tag
     * "SORTTT". sort calls it before and after sorting so the two orders can be compared.
     */
    private void logOrder() {
        if (inspectionList != null && inspectionList.size() > 0) {
            for (SalvageAssignment salvageAssignment : inspectionList) {
                Log.i("SORTTT", "[Lot: " + salvageAssignment.getSlvgVndrLotNum() + ", " +
                        "confirm date: " + salvageAssignment.getSlvgAsignConfirmDt() + ", " +
                        "last modified: " + salvageAssignment.getLastModified() + "]");

            }

        } else {
            Log.i("SORTTT", "Empty");
        }
    }
}
