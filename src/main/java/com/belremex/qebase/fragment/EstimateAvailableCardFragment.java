/*
 * Shows a summary card for a stored repair estimate: a dated title, the total repair cost and,
 * when one is saved, a payment-requested or claim-cancelled banner with its time. onCreate reads
 * the saved payment-requested and claim-cancelled dates through the DataService and sets one flag,
 * with payment requested checked first. onCreateView inflates the card, shows or hides sections
 * from config lookups, shows the banner matching the flag, and calls setupEstimate when an
 * estimate is persisted. setupEstimate fills the title and cost and re-reads the same dates to
 * show the banner again. A tap on the estimate figure is forwarded to the host activity through
 * EstimateAvailableClickListener.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.services.data.DataService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EstimateAvailableCardFragment extends LogSupportAppCompatFragment {
    private static final String TAG = "EstimateAvailableCardFr";

    /**
     * Formats banner times as abbreviated month, day and year, a bar, then 12-hour time with an
     * AM/PM marker, in the default locale.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy | hh:mm a");
    private DataService dataService;
    private SimpleDateFormat format = new SimpleDateFormat("MMM dd");

    private boolean claimCancelled, paymentRequested;

    private ViewGroup estimateFigureLayout, claimCancelledContainer, paymentRequestedContainer;
    private
    ViewGroup containerLayout;
    private
    Button contactAdjusterButton;
    private
    Button findRepairFacilityButton;
    /**
     * numberFormat and formatter refer to one object, so the pattern applied to formatter in
     * onCreate also governs numberFormat.format in setupEstimate.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
    DecimalFormat formatter = (DecimalFormat) numberFormat;

    public static EstimateAvailableCardFragment newInstance() {
        Bundle args = new Bundle();
        EstimateAvailableCardFragment fragment = new EstimateAvailableCardFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this pattern, 1234.5 formats as "$1,234.50"; amounts under 1 get no leading zero
        // digit, which setupEstimate handles separately.
        formatter.applyPattern("$###,###.00");
        try {
            dataService = DataService.getInstance(getContext());
        } catch (Exception e) {
            // Any failure to obtain the DataService is logged and rethrown as a RuntimeException,
            // so the fragment is never created without one.
            log.e(TAG, "onCreate: ", e);
            throw new RuntimeException("Dataservice unavailable");
        }
        // If both dates are saved, only paymentRequested becomes true, so the payment banner wins
        // over the cancellation banner.
        if (QeDataUtil.getSavedPaymentRequestedDate(dataService) != null) {
            paymentRequested = true;
        } else if (QeDataUtil.getSavedClaimCancelledDate(dataService) != null) {
            claimCancelled = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_estimate_available_card, container, false);
        containerLayout = root.findViewById(R.id.estimate_container_ll);
        estimateFigureLayout = root.findViewById(R.id.estimate_figure_ll);
        contactAdjusterButton = root.findViewById(R.id.contact_your_adjuster_button);
        findRepairFacilityButton = root.findViewById(R.id.summary_find_rf_button);
        claimCancelledContainer = root.findViewById(R.id.claim_cancelled_container);
        paymentRequestedContainer = root.findViewById(R.id.payment_requested_container);
        TextView cardInstructions = root.findViewById(R.id.estimate_card_instructions);
        // The estimate figure, and with it the click target, is shown only when config allows
        // sharing the estimate.
        if (!ConfigLookup.shareEstimate(getContext())) {
            estimateFigureLayout.setVisibility(View.GONE);
        } else {
            estimateFigureLayout.setVisibility(View.VISIBLE);
        }
        estimateFigureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.d(TAG, "onClick() called with: v = [" + v + "]");
                // The click is ignored unless the host activity implements the listener interface.
                if (getActivity() instanceof EstimateAvailableClickListener) {
                    ((EstimateAvailableClickListener) getActivity()).onEstimateClicked();
                }
            }
        });

        // When a banner is shown, the card instructions are hidden; with neither flag set they
        // keep their layout visibility.
        if (paymentRequested) {
            showPaymentRequested();
            cardInstructions.setVisibility(View.GONE);
        } else if (claimCancelled) {
            showClaimCancelled();
            cardInstructions.setVisibility(View.GONE);
        }

        // These config checks only make buttons visible and never hide them, so their default
        // state comes from the layout.
        if (ConfigLookup.smartSearchEnabled(getContext())) {
            findRepairFacilityButton.setVisibility(View.VISIBLE);
        }

        if (ConfigLookup.postEstimateContactAdjusterEnabled(getContext())) {
            contactAdjusterButton.setVisibility(View.VISIBLE);
        }

        if (dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)) {
            setupEstimate(dataService, root);
        }

        return root;
    }

    public void setupEstimate(DataService dataService, View root) {
        if (dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)) {
            TcorResponse response = dataService.getPersistenceService().find(AppState.ESTIMATE_KEY, TcorResponse.class);
            TextView estimateTitle = root.findViewById(R.id.summary_estimate_title);
            long timestamp = response.getEstimateDate();
            if (timestamp == 0) {
                // fall back to the current time when the estimate date is missing
                timestamp = System.currentTimeMillis();
            }
            estimateTitle.setText(format.format(new Date(timestamp)) +
                    " | " + root.getContext().getString(R.string.estimate_available));
            TextView costOfRepair = root.findViewById(R.id.summary_cost_of_repair_value);
            // The "$###,###.00" pattern would render 0.5 as "$.50"; the "$0.00" pattern gives
            // "$0.50". The replacement stays in the field for any later call.
            if (response.getTotalCostOfRepair() < 1) {
                numberFormat = new DecimalFormat("$0.00");
            }
            costOfRepair.setText(numberFormat.format(response.getTotalCostOfRepair()));
            // Re-reads both saved dates, so the banner reflects the persisted state at the time of
            // the call, again preferring payment requested.
            if (QeDataUtil.getSavedPaymentRequestedDate(dataService) != null) {
                paymentRequested = true;
                showPaymentRequested();
            } else if (QeDataUtil.getSavedClaimCancelledDate(dataService) != null) {
                claimCancelled = true;
                showClaimCancelled();
            }

        } else {
            log.v(TAG, "estimate not in database");
        }

    }

    /**
     * Of these callbacks, only onEstimateClicked is invoked by this class.
     */
    public interface EstimateAvailableClickListener {
        void onEstimateClicked();

        void onContactAdjuster(View v);

        void onFindRepairFacility(View v);
    }

    public void showPaymentRequested() {
        final Long paymentRequestedDate = QeDataUtil.getSavedPaymentRequestedDate(dataService);
        // A null date means nothing was saved and the container stays as it is; -1 shows the
        // container but hides the time line.
        if (paymentRequestedDate != null) {
            final Date dateRequested = new Date(paymentRequestedDate);
            paymentRequestedContainer.setVisibility(View.VISIBLE);
            if (paymentRequestedDate != -1) {
                final TextView time = paymentRequestedContainer.findViewById(R.id.payment_requested_time);
                time.setText(sdf.format(dateRequested));
            } else {
                paymentRequestedContainer.findViewById(R.id.payment_requested_time).setVisibility(View.GONE);
            }
        }
    }

    public void showClaimCancelled() {
        final Long claimCancelledDate = QeDataUtil.getSavedClaimCancelledDate(dataService);
        // Same rule as showPaymentRequested: null shows nothing, -1 shows the container without a
        // time.
        if (claimCancelledDate != null) {
            final Date dateRequested = new Date(claimCancelledDate);
            claimCancelledContainer.setVisibility(View.VISIBLE);
            if (claimCancelledDate != -1) {
                ((TextView) claimCancelledContainer.findViewById(R.id.claim_cancelled_time)).setText(sdf.format(dateRequested));
            } else {
                claimCancelledContainer.findViewById(R.id.claim_cancelled_time).setVisibility(View.GONE);
            }
        }
    }

}
