/*
 * Shows the claim's state after submission and the cards that go with it. onCreate adds the photo,
 * point-of-impact and quick-valuation cards once, timed against the latest submission, then asks
 * the server for the claim's status. A status with an estimate code fetches the estimate, which
 * brings its card, and, when heatmaps are on, the heatmap pages, which bring their control. The
 * card's actions arrive through the two listener interfaces and run through
 * PostEstimateActionsController or EstimatePdfUtil. A confirmed payment request or cancellation
 * saves its date and replaces the card, so the saved dates decide which card shows. Every server
 * answer is checked against a finishing activity or put on the UI thread before it touches views.
 */
package com.belremex.qebase.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belremex.qebase.PostEstimateActionListener;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.ext.BaseRestHandlerCompletion;
import com.belremex.qebase.fragment.EstimateAvailableCardFragment;
import com.belremex.qebase.fragment.PoiCardFragment;
import com.belremex.qebase.fragment.QuickValuationFragment;
import com.belremex.qebase.fragment.RequestMediaCardFragment;
import com.belremex.qebase.fragment.StpEstimateFragment;
import com.belremex.qebase.fragment.SummaryEstimate;
import com.belremex.qebase.fragment.SummaryPhotosFragment;
import com.belremex.qebase.helper.EstimatePdfUtil;
import com.belremex.qebase.postestimate.PostEstimateActionsController;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;
import com.belremex.sdk.android.ui.appraisersearch_ap.AppraiserDetailActivity;
import com.belremex.sdk.android.ui.appraisersearch_ap.AppraiserListActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.upload.StatusClientService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The claim's summary after submission: the claim's state from the server and, once an estimate
 * is ready, the estimate card with its actions (view the PDF, request payment, cancel the claim);
 * and, for a claim with heatmaps, the control that opens them;
 * then the submitted photos (a quick-valuation claim's sections too), the retakes and video the appraiser still asks
 * for, if any (sent with the claim's state; the card starts the review's retake mode), and the point of impact. With
 * STP on, the card is StpEstimateFragment;
 * else SummaryEstimate, whose actions this screen carries out, and once payment is requested or the
 * claim cancelled, EstimateAvailableCardFragment with its banner.
 */
public class SummaryActivity extends LogSupportActivity implements PostEstimateActionListener,
        EstimateAvailableCardFragment.EstimateAvailableClickListener {

    public static final String INTENT_FROM_PHOTO_SUBMIT = "INTENT_FROM_PHOTO_SUBMIT";
    private static final String TAG = "SummaryActivity";
    /**
     * Sent with the appraiser-list request and matched in onActivityResult, so other results are
     * ignored there.
     */
    private static final int REQUEST_REPAIR_FACILITY = 1;
    /**
     * Set in onCreate before anything else runs; every card, persistence call and PDF action below
     * reads it, and the screen closes if it can't be had.
     */
    private DataService dataService;

    /** The persistence key the estimate's heatmap pages are kept under. */
    public static String getHeatmapPersistenceKey() {
        // The claim reference is the prefix, so each claim keeps its own pages: with
        // AppState.CLAIM_REF_ID holding QE1001 the key is QE1001quick.estimate.heatmaps.
        return AppState.CLAIM_REF_ID + "quick.estimate.heatmaps";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_qebase);
        // Nothing on this screen works without the data service, so failing to get it logs the
        // error and closes the screen before any card or request starts.
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception e) {
            log.e(TAG, "onCreate: ", e);
            finish();
            return;
        }
        // After a recreation the fragment manager restores the cards it already holds, so adding
        // them again would show each card twice; the status is still fetched each time.
        if (savedInstanceState == null) {
            addSubmissionCards();
        }
        loadStatus();
    }

    private void addSubmissionCards() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // No photo upload gives null, which counts as 0 here, so then only the videos set the
        // time.
        Long submitted = QeDataUtil.getLatestUploadTimeStampFromPhotoCollection(dataService);
        long submitTime = submitted == null ? 0 : submitted;
        // The submission time is the latest upload of any photo or video: photos last uploaded at
        // 1000 and a video at 1500 give 1500.
        if (dataService.videoCollectionExists(AppState.VIDEO_COLLECTION_KEY)) {
            // videos sent on their own make the latest submission too
            for (VideoItem video : dataService.getVideoCollection(AppState.VIDEO_COLLECTION_KEY).getVideos()) {
                submitTime = Math.max(submitTime, video.getLastUploaded());
            }
        }
        SummaryPhotosFragment photos = new SummaryPhotosFragment();
        photos.setSubmissionTimestamp(submitTime);
        // The tag is a small JSON object carrying the localized photos title.
        ft.add(R.id.summary_photos_container, photos, "{\"title\":\"" + getString(R.string.summary_photos_title) + "\"}");
        Integer poi = QeDataUtil.getSavedPoi(dataService);
        if (poi != null) {
            Integer secondary = QeDataUtil.getSavedSecondaryPoi(dataService);
            // A missing secondary point of impact is passed on as -1.
            ft.add(R.id.summary_poi_container, PoiCardFragment.newInstance(poi, secondary == null ? -1 : secondary, submitTime));
        }
        if (ConfigLookup.qvEnabled(this)) {
            // the sections' photos went with the submission; one uploaded after it shows as retaken
            HashMap<String, Long> sections = new HashMap<>();
            // Every section gets the same submission time, so a section photo whose upload time is
            // later than it stands out from the rest.
            for (String key : QvDataUtil.COLLECTION_KEYS) {
                sections.put(key, submitTime);
            }
            QuickValuationFragment qv = new QuickValuationFragment();
            qv.setSubmissionTimestampMap(sections);
            ft.add(R.id.summary_qv_container, qv);
        }
        ft.commit();
    }

    /** Keeps the appraiser's open requests where the requested-media card reads them, and shows the card for any. */
    private void showRequestedMedia(StatusResponse status) {
        // A missing list becomes an empty map, so the checks below and the card's reads never meet
        // null; both values are static, shared with RequestMediaCardFragment.
        AppState.issuePhotoList = status.getIssuePhotoList() != null ? status.getIssuePhotoList() : new HashMap<>();
        AppState.requestedVideo = status.getRequestedVideo();
        // Added only when no card sits in the container, since the status is fetched again after a
        // recreation and a second card would otherwise be stacked on the first.
        if ((!AppState.issuePhotoList.isEmpty() || AppState.requestedVideo != null)
                && getFragmentManager().findFragmentById(R.id.summary_request_media_container) == null) {
            getFragmentManager().beginTransaction().add(R.id.summary_request_media_container, new RequestMediaCardFragment()).commit();
        }
    }

    /** Asks the server for the claim's state; an estimate that is ready brings its card. */
    private void loadStatus() {
        new StatusClientService(ENVFactory.getInstance(this).getSHARED_ENV()).getStatus(new BaseCCCAPIRequestCallback<StatusResponse>() {
            @Override
            public TypeReference<StatusResponse> getSuccessTypeReference() {
                return new TypeReference<StatusResponse>() {};
            }

            @Override
            public void onSuccess(StatusResponse status) {
                // The answer can arrive after the screen has closed; touching its views or
                // fragments then would fail, so it is dropped.
                if (isFinishing() || isDestroyed()) return;
                showRequestedMedia(status);
                TextView text = (TextView) findViewById(R.id.summary_status_text);
                // A missing code and QV_WAIT_IMG both read as pending: the text says so and
                // neither the estimate nor the heatmaps are asked for.
                if (status.getStatusCode() == null || status.getStatusCode() == StatusResponse.QESTATUS_CODE.QV_WAIT_IMG) {
                    text.setText(R.string.summary_estimate_pending);
                    return;
                }
                text.setText(getString(R.string.summary_estimate_ready, status.getTvrCode()));
                // A card already in the container, for example one restored after a recreation, is
                // kept instead of fetching the estimate again.
                if (getSupportFragmentManager().findFragmentById(R.id.summary_estimate_container) == null) {
                    loadEstimate();
                }
                if (ConfigLookup.heatmapsEnabled(SummaryActivity.this)) {
                    loadHeatmaps();
                }
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                ((TextView) findViewById(R.id.summary_status_text)).setText(R.string.summary_estimate_pending);
            }
        });
    }

    /** Keeps the ready estimate's figures under AppState.ESTIMATE_KEY, where its card reads them, then shows the card. */
    private void loadEstimate() {
        new StatusClientService(ENVFactory.getInstance(this).getSHARED_ENV()).getEstimate(new BaseCCCAPIRequestCallback<TcorResponse>() {
            @Override
            public TypeReference<TcorResponse> getSuccessTypeReference() {
                return new TypeReference<TcorResponse>() {};
            }

            @Override
            public void onSuccess(TcorResponse estimate) {
                // Saved before the card is added, because the card reads its figures from this
                // key.
                dataService.getPersistenceService().save(AppState.ESTIMATE_KEY, estimate);
                showFirstEstimateCard();
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                // the card still offers the estimate's actions, without its figures
                showFirstEstimateCard();
            }
        });
    }

    /** Keeps the estimate's heatmap pages under getHeatmapPersistenceKey(); when there are any, their control shows. */
    private void loadHeatmaps() {
        new StatusClientService(ENVFactory.getInstance(this).getSHARED_ENV()).getHeatmaps(new BaseCCCAPIRequestCallback<ArrayList<HeatmapImageQE>>() {
            @Override
            public TypeReference<ArrayList<HeatmapImageQE>> getSuccessTypeReference() {
                return new TypeReference<ArrayList<HeatmapImageQE>>() {};
            }

            @Override
            public void onSuccess(ArrayList<HeatmapImageQE> heatmaps) {
                // An empty or missing list saves nothing and leaves the control hidden, as it
                // started.
                if (isFinishing() || isDestroyed() || heatmaps == null || heatmaps.isEmpty()) return;
                dataService.getPersistenceService().save(getHeatmapPersistenceKey(), heatmaps);
                View button = findViewById(R.id.summary_heatmaps_button);
                button.setOnClickListener(v -> {
                    // The flag is cleared on each opening, so the detail screen always starts with
                    // it false.
                    AppState.viewedAllHeatmaps = false;
                    startActivity(new Intent(SummaryActivity.this, HeatmapDetailActivity.class));
                });
                button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                // no pages to offer: the control stays hidden
            }
        });
    }

    private void showFirstEstimateCard() {
        // Only adds a card when none is there and the screen is still alive; an estimate answer
        // arriving after a card exists or after closing changes nothing.
        if (!isFinishing() && !isDestroyed() && getSupportFragmentManager().findFragmentById(R.id.summary_estimate_container) == null) {
            showEstimateCard();
        }
    }

    private void showEstimateCard() {
        Fragment card;
        // STP wins over the saved dates: with STP on and payment already requested the card is
        // still StpEstimateFragment; only with STP off does a saved payment or cancellation date
        // bring EstimateAvailableCardFragment.
        if (ConfigLookup.stpEnabled(this)) {
            card = StpEstimateFragment.newInstance();
        } else if (QeDataUtil.getSavedPaymentRequestedDate(dataService) != null
                || QeDataUtil.getSavedClaimCancelledDate(dataService) != null) {
            card = EstimateAvailableCardFragment.newInstance();
        } else {
            card = SummaryEstimate.newInstance(true);
        }
        // replace rather than add, so after a confirmed action the old card is swapped for the new
        // one in the same container.
        getSupportFragmentManager().beginTransaction().replace(R.id.summary_estimate_container, card).commit();
    }

    /** Asks before an action that can't be undone, then sends it; its success is kept and shown on the card. */
    private void confirmAction(int title, final boolean payment) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(R.string.summary_action_confirm)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    BaseRestHandlerCompletion<Void> done = new BaseRestHandlerCompletion<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            if (payment) {
                                // The current time in milliseconds is saved as the action's date;
                                // showEstimateCard then finds it and, with STP off, shows
                                // EstimateAvailableCardFragment.
                                QeDataUtil.savePaymentRequestedDate(dataService, System.currentTimeMillis());
                            } else {
                                QeDataUtil.saveClaimCancelledDate(dataService, System.currentTimeMillis());
                            }
                            // The completion is moved to the UI thread before the fragment
                            // transaction or popup runs.
                            runOnUiThread(() -> showEstimateCard());
                        }

                        @Override
                        public void onFailure(RESTErrorResponse error) {
                            runOnUiThread(() -> MessageHelper.showPopupError(SummaryActivity.this,
                                    getString(R.string.unable_to_complete_request)));
                        }
                    };
                    if (payment) {
                        new PostEstimateActionsController(this).requestPayment(done);
                    } else {
                        new PostEstimateActionsController(this).cancelClaim(done);
                    }
                }).show();
    }

    /**
     * Sharing and viewing fetch the same PDF through MCEPClientService and share one failure
     * callback.
     */
    @Override
    public void onShareEstimate(View v) {
        EstimatePdfUtil.shareEstimatePdf(this, new MCEPClientService(ENVFactory.getInstance(this).getSHARED_ENV()),
                dataService, estimatePdfFailure());
    }

    @Override
    public void onViewEstimate(View v) {
        EstimatePdfUtil.viewEstimatePdf(this, new MCEPClientService(ENVFactory.getInstance(this).getSHARED_ENV()),
                dataService, estimatePdfFailure());
    }

    /** The estimate PDF's callback: a failure to get it is shown. */
    private OnCCCAPIActionCallback estimatePdfFailure() {
        // Success needs nothing here; only a failure shows the error popup, on the UI thread.
        return new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(RESTErrorResponse response, int statusCode, Throwable error) {
                runOnUiThread(() -> MessageHelper.showPopupError(SummaryActivity.this,
                        getString(R.string.unable_to_complete_request)));
            }
        };
    }

    @Override
    public void onEstimateClicked() {
        // A click on the estimate card opens the PDF the same way as the view action;
        // onViewEstimate doesn't use its view, so null is passed.
        onViewEstimate(null);
    }

    @Override
    public void onCancelClaim(View v) {
        confirmAction(R.string.qe_cancel_claim, false);
    }

    @Override
    public void onRequestPayment(View v) {
        confirmAction(R.string.qe_request_payment, true);
    }

    @Override
    public void onFindRepairFacility(View v) {
        // Opens the appraiser list with appointment booking and drive-in both turned off; the
        // chosen shop comes back in onActivityResult.
        startActivityForResult(new Intent(this, AppraiserListActivity.class)
                .putExtra(AppraiserDetailActivity.INTENT_APPOINTMENT_BOOK_FLAG, false)
                .putExtra(AppraiserDetailActivity.INTENT_DRIVEIN_FLAG, false), REQUEST_REPAIR_FACILITY);
    }

    @Override
    public void onContactAdjuster(View v) {
        Utility.showAdjsuterInfo(this, v, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, or a list closed without a choice, ends here.
        if (requestCode != REQUEST_REPAIR_FACILITY || resultCode != RESULT_OK) return;
        final Appraiser shop = (Appraiser) data.getSerializableExtra(AppraiserDetailActivity.INTENT_RESULT_SELECTED_SHOP);
        // The selected shop is sent to the server; on success a toast names it, on failure the
        // shared error popup shows.
        new PostEstimateActionsController(this).selectAppraiser(shop, new BaseRestHandlerCompletion<Void>() {
            @Override
            public void onSuccess(Void unused) {
                runOnUiThread(() -> Toast.makeText(SummaryActivity.this,
                        getString(R.string.summary_repair_facility_selected, shop.getName()), Toast.LENGTH_LONG).show());
            }

            @Override
            public void onFailure(RESTErrorResponse error) {
                runOnUiThread(() -> MessageHelper.showPopupError(SummaryActivity.this,
                        getString(R.string.unable_to_complete_request)));
            }
        });
    }
}
