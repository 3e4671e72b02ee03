/*
 * Lists the salvage yard's inspections and lets the user sort and open them. onCreate wires the
 * sort button and starts the load. The answer, or null on a failure, goes to showAssignments,
 * which filters it and installs a new list fragment. The sort dialog reports back through the
 * listener methods, which sort that fragment newest first and keep the choice in sortIndex for the
 * next time the dialog opens. Tapping a row starts the detail screen with that inspection.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SalvorAssignmentsRequest;
import com.belremex.sdk.android.services.rest.response.SalvageAssignmentResponse;
import com.belremex.sdk.android.servicesquickvaluation.SalvorAssignmentClient;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.InspectionsListAdapter;
import com.belremex.sdk.android.uiquickvaluation.fragment.InspectionListFragment;
import com.belremex.sdk.android.uiquickvaluation.fragment.SortSelectDialogFragment;
import com.belremex.sdk.android.uiquickvaluation.util.InspectionDateFormatter;
import com.belremex.sdk.android.uiquickvaluation.util.QvMessageHelper;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The inspections assigned to the current salvage yard, loaded from the salvor service. Submitted
 * inspections older than three days are left out. The list can be searched and sorted by last
 * update or by request date (newest first); a tap opens the inspection.
 */
public class AllInspectionsActivity extends LogSupportActivity implements InspectionsListAdapter.InspectionListClickListener,
        SortSelectDialogFragment.SortSelectDialogListener {
    private static final String TAG = "AllInspectionsActivity";

    /**
     * Null until the first answer has been shown; each load replaces it.
     */
    private InspectionListFragment listFragment;
    /**
     * The sort last chosen, handed to the dialog: 0 for last update, 1 for request date.
     */
    private int sortIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_inspections);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.title_all_inspections);
        toolbar.findViewById(R.id.sort_button).setOnClickListener(v ->
                SortSelectDialogFragment.newInstance(sortIndex).show(getSupportFragmentManager(), TAG));
        loadAssignments();
    }

    /**
     * The request names the current yard. The success path, the failure path and the send
     * exception all end in showAssignments, so a failure still leaves an empty list with its
     * message behind the error popup.
     */
    private void loadAssignments() {
        SalvorAssignmentsRequest request = new SalvorAssignmentsRequest();
        request.setYardNumber(SalvorDataUtil.getCurrentYardNumber(this));
        try {
            new SalvorAssignmentClient(ENVFactory.getInstance(this).getSHARED_ENV()).getAssignments(request, new BaseCCCAPIRequestCallback<SalvageAssignmentResponse>() {
                @Override
                public TypeReference<SalvageAssignmentResponse> getSuccessTypeReference() {
                    return new TypeReference<SalvageAssignmentResponse>() { };
                }

                @Override
                public void onSuccess(SalvageAssignmentResponse response) {
                    showAssignments(response.getAssignments());
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error) {
                    showAssignments(null);
                    MessageHelper.showPopupError(AllInspectionsActivity.this, QvMessageHelper.getMessageAndTitle(AllInspectionsActivity.this, restErrorResponse));
                }
            });
        } catch (Exception e) {
            log.e(TAG, "loadAssignments: " + e.getMessage(), e);
            showAssignments(null);
            MessageHelper.showPopupError(this, e);
        }
    }

    private void showAssignments(List<SalvageAssignment> assignments) {
        List<SalvageAssignment> shown = new ArrayList<>();
        if (assignments != null) {
            for (SalvageAssignment assignment : assignments) {
                // An assignment is dropped only when it is SUBMITTED and olderThanThreeDays holds
                // for its last-modified value. A submitted one changed yesterday stays, and so
                // does an unsubmitted one of any age.
                if (assignment.getAssgnStatus() != SalvageAssignment.AssgnStatus.SUBMITTED
                        || !InspectionDateFormatter.olderThanThreeDays(assignment.getLastModified())) {
                    shown.add(assignment);
                }
            }
        }
        listFragment = InspectionListFragment.newInstance(shown, getString(R.string.no_inspections_message));
        // commitNow installs the fragment at once, so a sort chosen right after the load finds it
        // attached. Allowing state loss stops an answer that arrives after the state was saved
        // from throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, listFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onItemClicked(SalvageAssignment salvageAssignment) {
        // The inspection goes along as a Serializable extra under the key the detail screen reads.
        startActivity(new Intent(this, InspectionDetailActivity.class)
                .putExtra(InspectionDetailActivity.INTENT_INSPECTION_DETAILS, salvageAssignment));
    }

    @Override
    public void onSelectLastUpdated() {
        sortIndex = 0;
        // Compares the raw strings with nulls first; sortNewestFirst reverses this order.
        sortNewestFirst(Comparator.comparing(SalvageAssignment::getLastModified, Comparator.nullsFirst(Comparator.<String>naturalOrder())));
    }

    @Override
    public void onSelectInspectionRequestDate() {
        sortIndex = 1;
        sortNewestFirst(Comparator.comparing(SalvageAssignment::getSentDate, Comparator.nullsFirst(Comparator.<String>naturalOrder())));
    }

    /**
     * Reversing the ascending order puts the greatest value first and the nulls last, so [null,
     * "a", "b"] becomes ["b", "a", null]. Before the first load there is no fragment, and the
     * choice only updates sortIndex.
     */
    private void sortNewestFirst(Comparator<SalvageAssignment> oldestFirst) {
        if (listFragment != null) {
            listFragment.sortData(oldestFirst.reversed());
            listFragment.refresh();
        }
    }

    /**
     * Dismissing the dialog keeps the current sort.
     */
    @Override
    public void onCancel() {
    }
}
