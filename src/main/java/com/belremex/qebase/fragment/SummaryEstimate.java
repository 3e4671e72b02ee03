/*
 * Shows a post-estimate summary: the estimate date, the total repair cost and, when configured,
 * the deductible, all read from the persisted estimate response, plus a row of action buttons.
 * Every click is forwarded to a PostEstimateActionListener, which is either set through the setter
 * or taken from the host context in onAttach; with no listener a click does nothing. newInstance
 * stores a flag that onCreateView reads to decide whether the configured actions are made visible.
 * Config lookups gate the share button, the estimate figure, the deductible row and each action.
 */
package com.belremex.qebase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belremex.qebase.PostEstimateActionListener;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.services.data.DataService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Summary Post Estimate Screen Fragment
 */
public class SummaryEstimate extends LogSupportAppCompatFragment {
    private static final String TAG = "SummaryEstimate";

    /**
     * the key used to set the showActions flag in {@link #newInstance(boolean)}
     */
    private static final String SHOW_ACTIONS_KEY = "SHOW_ACTIONS_KEY";

    /**
     * The dataService
     */
    private DataService dataService;

    /**
     * The container layout
     */
    private ViewGroup containerLayout;

    /**
     * The share estimateButton
     */
    private View shareEstimateButton;

    /**
     * the view estimate layout
     */
    private ViewGroup estimateFigureLayout;


    /**
     * The find Repair Facility button
     */
    private Button findRepairFacilityButton;

    /**
     * The cancel claim button
     */
    private Button cancelClaimButton;

    /**
     * the request payment button
     */
    private Button requestPaymentButton;

    /**
     * the contact adjuster button
     */
    private Button contactAdjusterButton;

    /**
     * the date format
     */
    private SimpleDateFormat format = new SimpleDateFormat("MMM dd");

    /**
     * the number format default as en-US
     */
    NumberFormat numberFormat;
    /**
     * numberFormat and formatter start as the same US-locale instance; formatter gets its currency
     * pattern in onCreateView, while setupEstimate reassigns numberFormat for each value, so the
     * two fields can differ afterwards.
     */
    DecimalFormat formatter = (DecimalFormat)(numberFormat = NumberFormat.getNumberInstance(Locale.US));
    /**
     * When true, onCreateView hides the share button; it starts false.
     */
    private boolean hasToHideShareEstimate = false;

    /**
     * Instantiates a new Summary Estimate fragment
     * @param hasActions  is used to hide or show the actions buttons
     * @return SummaryEstimate instance
     */
    public static SummaryEstimate newInstance(boolean hasActions){
        Bundle bundle = new Bundle();
        // Read back in onCreateView; a missing or false value leaves the action buttons as the
        // layout defines them.
        bundle.putBoolean(SHOW_ACTIONS_KEY, hasActions);
        SummaryEstimate fragment = new SummaryEstimate();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Checked at click time, so a listener set after the view exists still receives clicks.
     */
    public void setPostEstimateActionListener(PostEstimateActionListener listener){
        this.listener = listener;
    }

    private PostEstimateActionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that implements the listener replaces any listener set earlier through the
        // setter; otherwise the earlier listener is kept.
        if(context instanceof PostEstimateActionListener){
            listener = (PostEstimateActionListener)context;
        }

    }

    /**
     * Inflates the summary estimate view
     * @param inflater The inflater
     * @param container The Container
     * @param savedInstanceState the Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied on each view creation; the pattern is idempotent. With it, 1234.5 formats as
        // "$1,234.50".
        formatter.applyPattern("$###,###.00");
        View view = inflater.inflate(R.layout.fragment_summary_estimate, container, false);
        containerLayout = (ViewGroup)view.findViewById(R.id.estimate_container_ll);
        shareEstimateButton = view.findViewById(R.id.share_button_image);
        estimateFigureLayout = (ViewGroup)view.findViewById(R.id.estimate_figure_ll);
        findRepairFacilityButton = (Button)view.findViewById(R.id.summary_find_rf_button);
        cancelClaimButton = (Button)view.findViewById(R.id.summary_cancel_claim_button);
        requestPaymentButton = (Button)view.findViewById(R.id.summary_request_payment_button);
        contactAdjusterButton = (Button)view.findViewById(R.id.contact_your_adjuster_button);


        if(hasToHideShareEstimate && shareEstimateButton != null){
            shareEstimateButton.setVisibility(View.GONE);
        }

        // With sharing disabled, both the share button and the estimate figure are hidden;
        // otherwise the figure is forced visible and the share button keeps its current
        // visibility.
        if(!ConfigLookup.shareEstimate(getContext())){
            shareEstimateButton.setVisibility(View.GONE);
            estimateFigureLayout.setVisibility(View.GONE);
        } else {
            estimateFigureLayout.setVisibility(View.VISIBLE);
        }

        // showActions only makes buttons visible. A disabled action keeps whatever visibility the
        // layout gives it. Without the show-actions flag the actions stay as the layout has them.
        if (getArguments() != null && getArguments().getBoolean(SHOW_ACTIONS_KEY)) {
            showActions();
        }

        // The DataService is fetched after showActions and only through the view's context; a
        // failure aborts view creation with a RuntimeException.
        try {
            dataService = DataService.getInstance(view.getContext());
        } catch (Exception e) {
            log.e(TAG,"onCreateView: failed to get dataservice",e);
            throw new RuntimeException("failed to get dataservice.");
        }

        // Without a stored estimate, setupEstimate is skipped and the labels keep their layout
        // text.
        if(dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)){
            setupEstimate(dataService, view);
        }

        // Must run after all buttons are found above, since each listener is attached directly to
        // those fields.
        bindButtonClicks();
        return view;
    }

    /**
     * Binds the Listeners for the buttons
     */
    private void bindButtonClicks() {
        shareEstimateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onShareEstimate(v);
                }
            }
        });

        estimateFigureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onViewEstimate(v);
                }
            }
        });


        cancelClaimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCancelClaim(v);
                }
            }
        });


        findRepairFacilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onFindRepairFacility(v);
                }
            }
        });

        requestPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onRequestPayment(v);
                }
            }
        });

        contactAdjusterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onContactAdjuster(v);
                }
            }
        });
    }

    /**
     * Sets up estimate data
     * @param dataService the service to fetch the data
     * @param view the container view to be updated
     */
    public void setupEstimate(DataService dataService, View view) {


        // Callers must ensure the estimate key exists, as onCreateView does; response is used
        // below without a null check.
        TcorResponse response = null;
        if(dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)){
            response =  dataService.getPersistenceService().find(AppState.ESTIMATE_KEY,TcorResponse.class);
        }

        TextView summaryEstimateTitle = (TextView)view.findViewById(R.id.summary_estimate_title);
        long estimateDate = response.getEstimateDate();
        // A zero date is treated as not set, so today's date is shown instead, for example "Mar 05
        // | " followed by the estimate-available string.
        if(estimateDate == 0){
            estimateDate = System.currentTimeMillis();
        }
        summaryEstimateTitle.setText(format.format(new Date(estimateDate)) + " | " + view.getContext().getString(R.string.estimate_available));


        TextView costOfRepairValue = (TextView)view.findViewById(R.id.summary_cost_of_repair_value);
        // Amounts below 1 use "$0.00" because the shared pattern has no required integer digit:
        // 0.5 would come out as "$.50" but here shows as "$0.50".
        if(response.getTotalCostOfRepair() < 1){
            this.numberFormat = new DecimalFormat("$0.00");
        } else {
            this.numberFormat = formatter;
        }

        costOfRepairValue.setText(this.numberFormat.format(response.getTotalCostOfRepair()));

        TextView summaryDeductible = (TextView)view.findViewById(R.id.summary_deductible_value);
        View deductibleFigure = view.findViewById(R.id.deductible_figure_ll);

        // When the deductible is disabled, the whole deductible row is hidden and its value is
        // never set; otherwise the same below-1 rule picks the format.
        if(ConfigLookup.showDeductible(getContext())){

            if(response.getDeductible() < 1){
                this.numberFormat = new DecimalFormat("$0.00");
            } else {
                this.numberFormat = formatter;
            }

            summaryDeductible.setText(this.numberFormat.format(response.getDeductible()));

        } else {
            deductibleFigure.setVisibility(View.GONE);
        }

    }

    /**
     * Shows actions on view based on config lookup
     */
    public void showActions(){
        // Only makes buttons visible; an action whose config is off keeps whatever visibility it
        // already has, so calling this never hides anything.
        if(ConfigLookup.requestPaymentEnabled(getContext())) {
            requestPaymentButton.setVisibility(View.VISIBLE);
        }
        if(ConfigLookup.cancelClaimEnabled(getContext())) {
            cancelClaimButton.setVisibility(View.VISIBLE);
        }

        if(ConfigLookup.smartSearchEnabled(getContext())) {
            findRepairFacilityButton.setVisibility(View.VISIBLE);
        }

        if(ConfigLookup.postEstimateContactAdjusterEnabled(getContext())){
            contactAdjusterButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide actions on view
     */
    public void hideActions(){
        // Leaves contactAdjusterButton unchanged, so a contact-adjuster action shown by
        // showActions stays visible after this call.
        requestPaymentButton.setVisibility(View.GONE);
        cancelClaimButton.setVisibility(View.GONE);
        findRepairFacilityButton.setVisibility(View.GONE);
    }
}
