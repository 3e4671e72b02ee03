package com.belremex.qebase.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.ext.BaseRestHandlerCompletion;
import com.belremex.qebase.helper.EstimatePdfUtil;
import com.belremex.qebase.postestimate.PostEstimateActionsController;
import com.belremex.qebase.postestimate.PostEstimateOperations;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.ext.FormFillWatcher;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.MCEPClientService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StpEstimateFragment extends LogSupportAppCompatFragment {
    private static final String TAG = "StpEstimateFragment";
    private static final String KEY_IS_STP_ESTIMATE = "IS_STP_ESTIMATE";
    private static final String KEY_PAYMENT_REQUESTED = "PAYMENT_REQUESTED";
    private static final String KEY_CLAIM_CANCELLED = "CLAIM_CANCELLED";

    private CheckBox consentCheckbox;
    private Button requestPaymentButton;
    private Button cancelClaimButton;
    private ProgressBar estimateProgress;
    private ProgressBar estimateActionsProgress;
    private Button viewEstimateButton;
    /**
     * SimpleDateFormat is not thread-safe, and this one static instance is shared by every
     * fragment. The shown callers format only on the UI thread. The pattern gives short month,
     * day, year, then a 12-hour time with an AM/PM marker.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy | hh:mm a");
    private FormFillWatcher formFillWatcher;

    private boolean paymentRequested;
    private boolean claimCancelled;

    private ViewGroup estimateActionsContainer;

    private ViewGroup paymentRequestedContainer;
    private ViewGroup claimCancelledContainer;

    private DataService dataService;
    private MCEPClientService mcepClientService;
    private PostEstimateOperations postEstimateOperations;
    private boolean isStpEstimate;

    /**
     * No arguments are passed; all state comes from DataService in onCreate.
     */
    public static StpEstimateFragment newInstance() {
        Bundle bundle = new Bundle();
        StpEstimateFragment fragment = new StpEstimateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        postEstimateOperations = new PostEstimateActionsController(getContext());

        try {
            dataService = DataService.getInstance(getContext());
        } catch (Exception e) {
            // Without a DataService nothing here can work, so fail fast
            log.e(TAG, "onCreate: ", e);
            throw new RuntimeException("Datservice unavailable");
        }

        // This client is used only for fetching the estimate PDF and is built on the shared
        // environment.
        mcepClientService = new MCEPClientService(ENVFactory.getInstance(getContext()).getSHARED_ENV());

        // A null flag from storage counts as not STP. The value is read twice, and both reads must
        // agree.
        isStpEstimate = QeDataUtil.getIsStpEstimate(dataService) != null ? QeDataUtil.getIsStpEstimate(dataService) : false;
        // Claim state comes from whether a date is stored, not from its value. A stored -1 still
        // counts as requested.
        paymentRequested = QeDataUtil.getSavedPaymentRequestedDate(dataService) != null;
        claimCancelled = QeDataUtil.getSavedClaimCancelledDate(dataService) != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stp_estimate, container, false);

        consentCheckbox = view.findViewById(R.id.stp_consent_checkbox);
        requestPaymentButton = view.findViewById(R.id.button_request_payment);
        cancelClaimButton = view.findViewById(R.id.button_cancel_claim);
        viewEstimateButton = view.findViewById(R.id.button_view_estimate);
        estimateProgress = view.findViewById(R.id.estimate_progress);
        estimateActionsProgress = view.findViewById(R.id.estimate_actions_progress);
        estimateActionsContainer = view.findViewById(R.id.estimate_actions_layout);
        TextView aiGeneratedFlag = view.findViewById(R.id.ai_generated_flag);

        paymentRequestedContainer = view.findViewById(R.id.payment_requested_container);
        claimCancelledContainer = view.findViewById(R.id.claim_cancelled_container);

        requestPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayment(v);
            }
        });

        cancelClaimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClaim(v);
            }
        });

        viewEstimateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEstimatePdf(v);
            }
        });

        if (isStpEstimate) {

                if (ConfigLookup.requestPaymentEnabled(getContext())) {
                    // Show the consent checkbox
                    consentCheckbox.setVisibility(View.VISIBLE);

                    // Handle registered elements: each new view gets its own watcher, built around
                    // this view's request button and tracking the consent checkbox registered next.
                    formFillWatcher = new FormFillWatcher(requestPaymentButton);
                    formFillWatcher.register(consentCheckbox);
                } else {
                    // Hide the consent checkbox
                    consentCheckbox.setVisibility(View.GONE);
                }

                // Show the AI generated flag
                aiGeneratedFlag.setVisibility(View.VISIBLE);

        } else {
            // Hide the request payment components
            consentCheckbox.setVisibility(View.GONE);
            // The watcher is dropped for non-STP estimates, so a later STP view builds a new one.
            formFillWatcher = null;

            // Hide the AI generated flag
            aiGeneratedFlag.setVisibility(View.GONE);
        }

        // This does not depend on isStpEstimate. A non-STP estimate still shows the request button
        // when config allows, just without the consent checkbox.
        boolean requestPaymentDisplay = ConfigLookup.requestPaymentEnabled(getContext()) && !paymentRequestedOrClaimCancelled();
        requestPaymentButton.setVisibility(requestPaymentDisplay ? View.VISIBLE : View.GONE);

        // hide the consent checkbox if the requestPaymentButton is hidden
        if (!requestPaymentDisplay) {
            consentCheckbox.setVisibility(View.GONE);
        }

        boolean cancelClaimButtonDisplay = ConfigLookup.cancelClaimEnabled(getContext()) && !paymentRequestedOrClaimCancelled();
        cancelClaimButton.setVisibility(cancelClaimButtonDisplay ? View.VISIBLE : View.GONE);

        // Once either action is recorded, all three controls stay hidden. This also covers the
        // checkbox, which the checks above would leave alone.
        if (paymentRequestedOrClaimCancelled()) {
            hideClaimActionButtons();
        }

        // Restore the saved claim state
        if (QeDataUtil.getSavedPaymentRequestedDate(dataService) != null) {
            showPaymentRequested();
        } else if (QeDataUtil.getSavedClaimCancelledDate(dataService) != null) {
            showClaimCancelled();
        }

        return view;
    }

    /**
     * Called when the user clicks the "Request Payment" button
     * @param v the view that was clicked
     */
    protected void requestPayment(View v) {
        // Nothing is sent until the user taps Yes. "No" only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle("Request Payment")
                .setMessage("Are you sure you want to Request Payment? You will not be able to undo this action through this application.")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Show a loading spinner

                        toggleEstimateActionsLoading(true);

                        // Make a call to the API
                        postEstimateOperations.requestPayment(new BaseRestHandlerCompletion<Void>() {


                            @Override
                            public void onSuccess(Void unused) {

                                log.d(TAG, "onSuccess() called with: unused = [" + unused + "]");

                                // Save the state of the claim locally; will affect flow of the app
                                QeDataUtil.savePaymentRequestedDate(dataService, System.currentTimeMillis());

                                // The completion callback may arrive off the main thread, so all
                                // view work is posted to the UI thread while the screen is shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleEstimateActionsLoading(false);
                                        // showPaymentRequested reads the date stored just above,
                                        // so it must run after the save.
                                        showPaymentRequested(); // Update the UI to reflect the state of the claim
                                        hideClaimActionButtons();

                                        // The host activity is notified only if it implements the
                                        // listener. Any other host is simply skipped.
                                        if (getActivity() instanceof StpEstimateFragmentListener) {
                                            ((StpEstimateFragmentListener) getActivity()).onPaymentRequested();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(RESTErrorResponse restErrorResponse) {

                                // On failure nothing is stored, so the buttons return and the user
                                // can try again.
                                log.e(TAG, "onFailure() called with: restErrorResponse = [" + restErrorResponse + "]");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleEstimateActionsLoading(false);

                                        // The popup is built from the error response together with
                                        // the generic "unable to complete request" title and
                                        // message.
                                        MessageHelper.showPopupError(getContext(), MessageAndTitle.getMessageAndTitle(
                                                restErrorResponse,
                                                StpEstimateFragment.this.getString(R.string.unable_to_complete_request_title),
                                                StpEstimateFragment.this.getString(R.string.unable_to_complete_request_message)
                                        ));
                                    }
                                });

                            }
                        });
                    }
                }).create().show();
    }

    /**
     * Called when the user clicks the "Cancel Claim" button
     * @param v the view that was clicked
     */
    protected void cancelClaim(View v) {

        new AlertDialog.Builder(getContext())
                .setTitle("Cancel Claim")
                .setMessage("Are you sure you want to Cancel Claim? You will not be able to undo this action through this application.")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Show a loading spinner
                        toggleEstimateActionsLoading(true);

                        // Make a call to the API
                        postEstimateOperations.cancelClaim(new BaseRestHandlerCompletion<Void>() {
                            @Override
                            public void onSuccess(Void unused) {

                                log.d(TAG, "onSuccess() called with: unused = [" + unused + "]");

                                // Save the state of the claim locally; will affect flow of the app
                                QeDataUtil.saveClaimCancelledDate(dataService, System.currentTimeMillis());

                                // Update the UI
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleEstimateActionsLoading(false);
                                        showClaimCancelled();
                                        hideClaimActionButtons();

                                        // This is optional, like the payment callback; it reaches
                                        // the activity only through StpEstimateFragmentListener.
                                        if (getActivity() instanceof StpEstimateFragmentListener) {
                                            ((StpEstimateFragmentListener) getActivity()).onClaimCancelled();
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onFailure(RESTErrorResponse restErrorResponse) {

                                log.e(TAG, "onFailure() called with: restErrorResponse = [" + restErrorResponse + "]");

                                // A failed cancel leaves storage untouched, so the actions stay
                                // available.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleEstimateActionsLoading(false);

                                        MessageHelper.showPopupError(getContext(), MessageAndTitle.getMessageAndTitle(
                                                restErrorResponse,
                                                StpEstimateFragment.this.getString(R.string.unable_to_complete_request_title),
                                                StpEstimateFragment.this.getString(R.string.unable_to_complete_request_message)
                                        ));
                                    }
                                });
                            }
                        });
                    }
                }).create().show();
    }


    /**
     * Called when the user clicks the "View Estimate" button
     * @param v the view that was clicked
     */
    protected void viewEstimatePdf(View v) {
        // The button is swapped for a spinner. Both outcomes restore it, and a failure shows the
        // user nothing.
        toggleEstimateLoading(true);

        EstimatePdfUtil.viewEstimatePdf(getActivity(), mcepClientService, dataService, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleEstimateLoading(false);
                    }
                });
            }

            @Override
            public void onFailure(RESTErrorResponse response, int statusCode, Throwable error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleEstimateLoading(false);
                    }
                });
            }
        });
    }

    /**
     * Runs the action on the UI thread while this fragment is still added. A response that arrives
     * after the user left the screen changes nothing; the stored claim state shows on return.
     */
    private void runOnUiThread(final Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (isAdded()) {
                    action.run();
                }
            });
        }
    }

    /**
     * Toggles the visibility of the view estimate button and progress bar
     * based on the isLoading flag
     * @param isLoading true to show the progress bar, false to show the button
     */
    protected void toggleEstimateLoading(boolean isLoading) {
        if (isLoading) {
            viewEstimateButton.setVisibility(View.GONE);
            estimateProgress.setVisibility(View.VISIBLE);
        } else {
            viewEstimateButton.setVisibility(View.VISIBLE);
            estimateProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the visibility of the estimate actions container and progress bar
     * based on the isLoading flag
     * @param isLoading true to show the progress bar, false to show the container
     */
    protected void toggleEstimateActionsLoading(boolean isLoading) {
        if (isLoading) {
            estimateActionsContainer.setVisibility(View.GONE);
            estimateActionsProgress.setVisibility(View.VISIBLE);
        } else {
            estimateActionsProgress.setVisibility(View.GONE);
            estimateActionsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the "Payment Requested" text view and the timestamp that the user requested payment
     */
    public void showPaymentRequested() {
        log.d(TAG, "showPaymentRequested() called");

        Long paymentRequestedTimestamp = QeDataUtil.getSavedPaymentRequestedDate(dataService);

        if (paymentRequestedTimestamp != null) {
            Date date = new Date(paymentRequestedTimestamp);
            paymentRequestedContainer.setVisibility(View.VISIBLE);

            // -1 marks a recorded action with no usable time. The banner still shows, but the time
            // label is hidden.
            if (paymentRequestedTimestamp != -1) {
                ((TextView) paymentRequestedContainer.findViewById(R.id.payment_requested_time)).setText(sdf.format(date));
            } else {
                // No usable timestamp; hide the view
                log.i(TAG, "hiding timestamp view");
                paymentRequestedContainer.findViewById(R.id.payment_requested_time).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show the "Claim Cancelled" text view and the timestamp that the user cancelled the claim
     */
    public void showClaimCancelled() {
        Long claimCancelledTimestamp = QeDataUtil.getSavedClaimCancelledDate(dataService);

        if (claimCancelledTimestamp != null) {
            Date date = new Date(claimCancelledTimestamp);
            claimCancelledContainer.setVisibility(View.VISIBLE);

            // Same -1 rule as the payment banner.
            if (claimCancelledTimestamp != -1) {
                ((TextView) claimCancelledContainer.findViewById(R.id.claim_cancelled_time)).setText(sdf.format(date));
            } else {
                // No usable timestamp; hide the view
                claimCancelledContainer.findViewById(R.id.claim_cancelled_time).setVisibility(View.GONE);
            }
        }
    }

    /**
     * This only changes visibility. The stored state decides whether the buttons come back on the
     * next view creation.
     */
    protected void hideClaimActionButtons() {
        requestPaymentButton.setVisibility(View.GONE);
        consentCheckbox.setVisibility(View.GONE);
        cancelClaimButton.setVisibility(View.GONE);
    }

    /**
     * Checks the saved user history to determine if the user has requested payment or cancelled the claim
     * @return true if the user has requested payment or cancelled the claim, false otherwise
     */
    private boolean paymentRequestedOrClaimCancelled() {
        // This reads storage on every call rather than the fields set in onCreate, so it reflects
        // saves made since then.
        return QeDataUtil.getSavedPaymentRequestedDate(dataService) != null || QeDataUtil.getSavedClaimCancelledDate(dataService) != null;
    }


    /**
     * The host activity can implement this. Each callback runs on the UI thread after the claim
     * state has been stored.
     */
    public interface StpEstimateFragmentListener {
        public void onPaymentRequested();
        public void onClaimCancelled();
    }
}
