/*
 * Lists salvage assignments with a search box, or shows a no-inspections message and image when
 * the list is empty. newInstance stores a copy of the list and the message in the fragment
 * arguments. onCreateView reads them back, builds an InspectionsListAdapter over the list and
 * filters it on every change to the search text. Callers can later replace, sort or refresh the
 * list or read its count, all through the adapter created in onCreateView. A deletion warning is
 * shown when the first assignment has status SUBMITTED.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.InspectionsListAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class InspectionListFragment extends LogSupportAppCompatFragment {

    private static final String KEY_INSPECTION_VIEW_LIST = "INSPECTION_VIEW_LIST";
    private static final String KEY_NO_INSPECTION_MSG    = "NO_INSPECTION_MSG";
    public static final String TAG = "InspectionListFragment";
    private View view;
    private ListView listView;
    private EditText searchView;
    private InspectionsListAdapter inspectionsListAdapter;

    private String noInspectionsMsg;

    /**
     * The list is copied into an ArrayList so it can go into the Bundle as a Serializable. A null
     * list leaves the key out, and onCreateView then treats the list as empty.
     */
    public static InspectionListFragment newInstance(List<SalvageAssignment> salvageAssignmentViews, String noInspectionsMsg) {

        Bundle args = new Bundle();

        if(salvageAssignmentViews != null) {
            args.putSerializable(KEY_INSPECTION_VIEW_LIST, new ArrayList<>(salvageAssignmentViews));
        }

        args.putString(KEY_NO_INSPECTION_MSG, noInspectionsMsg);

        InspectionListFragment fragment = new InspectionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inspection_list, container, false);
        listView = view.findViewById(R.id.listView);
        List<SalvageAssignment> salvageAssignments = null;
        noInspectionsMsg = getArguments() != null ? getArguments().getString(KEY_NO_INSPECTION_MSG) : null;

        // The unchecked cast relies on the value being the ArrayList stored by newInstance.
        if (getArguments() != null && getArguments().getSerializable(KEY_INSPECTION_VIEW_LIST) != null) {
            salvageAssignments = (List<SalvageAssignment>) getArguments().getSerializable(KEY_INSPECTION_VIEW_LIST);
        }
        else {
            salvageAssignments = new ArrayList<>();
        }

        // For an empty list the message text is set and the search area hidden. The adapter is
        // still created over the empty list, so later calls to setSalvageAssignmentList have one
        // to update.
        if(salvageAssignments == null || salvageAssignments.size() < 1){
            TextView noInspectionsView = view.findViewById(R.id.no_inspections_text);
            noInspectionsView.setText(noInspectionsMsg);
            toggleNoInspections(true, view);
        }
        else{
            // Only the first assignment's status decides the warning: a list whose first item is
            // SUBMITTED shows it, whatever the other items hold.
            if(salvageAssignments.get(0).getAssgnStatus() == SalvageAssignment.AssgnStatus.SUBMITTED)
                view.findViewById(R.id.submittedDeletionWarning).setVisibility(View.VISIBLE);
        }

        inspectionsListAdapter = new InspectionsListAdapter(getContext(), salvageAssignments, listView);

        listView.setAdapter(inspectionsListAdapter);

        searchView = (EditText)view.findViewById(R.id.inspectionSearchView);
        searchView.setActivated(true);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                log.i(TAG, "OnTextChanged called");
                // Each keystroke refilters with the full current text, then redraws the visible
                // rows.
                inspectionsListAdapter.filter(charSequence.toString());
                listView.invalidateViews();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void toggleNoInspections(boolean noInspections, View view) {

        // getView() can be null before onCreateView or after the view is destroyed; in that case
        // nothing changes.
        if(view == null) return;

        if(noInspections) {
            view.findViewById(R.id.list_search_container).setVisibility(View.GONE);
            view.findViewById(R.id.no_inspections_image).setVisibility(View.VISIBLE);
            view.findViewById(R.id.no_inspections_text).setVisibility(View.VISIBLE);
        }

        else {
            view.findViewById(R.id.list_search_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.no_inspections_image).setVisibility(View.GONE);
            view.findViewById(R.id.no_inspections_text).setVisibility(View.GONE);
        }

    }

    /**
     * Returns 0 until onCreateView has built the adapter.
     */
    public int getNumInspections() {
        return inspectionsListAdapter != null ? inspectionsListAdapter.getCount() : 0;
    }

    public void setSalvageAssignmentList(List<SalvageAssignment> list){
        // A non-empty list shows the search area and sets the warning from its first item. A null
        // or empty list only reaches the adapter and leaves the visibility as it was. Needs
        // onCreateView to have run, since the adapter and view fields are set there.
        if(list != null && list.size() > 0) {
            toggleNoInspections(false, getView());
            view.findViewById(R.id.submittedDeletionWarning).setVisibility(
                    list.get(0).getAssgnStatus() == SalvageAssignment.AssgnStatus.SUBMITTED ? View.VISIBLE : View.GONE);
        }

        inspectionsListAdapter.setList(list);
    }

    public void sortData(Comparator<SalvageAssignment> comparator){
        Log.i(TAG, "Sorting data for fragment with tag " + this.getTag());
        inspectionsListAdapter.sort(comparator);
    }

    public void refresh(){
        inspectionsListAdapter.notifyDataSetChanged();
        listView.invalidateViews();
    }
}
