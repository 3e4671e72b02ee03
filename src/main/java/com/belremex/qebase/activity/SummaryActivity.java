package com.belremex.qebase.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.fragment.PoiCardFragment;
import com.belremex.qebase.fragment.StpEstimateFragment;
import com.belremex.qebase.fragment.SummaryPhotosFragment;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.StatusClientService;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The claim's summary after submission: the claim's state from the server and, once an estimate
 * is ready, the estimate card with its actions (view the PDF, request payment, cancel the claim);
 * then the submitted photos and the point of impact.
 */
public class SummaryActivity extends LogSupportActivity {

    public static final String INTENT_FROM_PHOTO_SUBMIT = "INTENT_FROM_PHOTO_SUBMIT";
    private static final String TAG = "SummaryActivity";
    private DataService dataService;

    /** The persistence key the estimate's heatmap pages are kept under. */
    public static String getHeatmapPersistenceKey() {
        return AppState.CLAIM_REF_ID + "quick.estimate.heatmaps";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_qebase);
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception e) {
            log.e(TAG, "onCreate: ", e);
            finish();
            return;
        }
        if (savedInstanceState == null) {
            addSubmissionCards();
        }
        loadStatus();
    }

    private void addSubmissionCards() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Long submitted = QeDataUtil.getLatestUploadTimeStampFromPhotoCollection(dataService);
        long submitTime = submitted == null ? 0 : submitted;
        SummaryPhotosFragment photos = new SummaryPhotosFragment();
        photos.setSubmissionTimestamp(submitTime);
        ft.add(R.id.summary_photos_container, photos, "{\"title\":\"" + getString(R.string.summary_photos_title) + "\"}");
        Integer poi = QeDataUtil.getSavedPoi(dataService);
        if (poi != null) {
            Integer secondary = QeDataUtil.getSavedSecondaryPoi(dataService);
            ft.add(R.id.summary_poi_container, PoiCardFragment.newInstance(poi, secondary == null ? -1 : secondary, submitTime));
        }
        ft.commit();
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
                if (isFinishing() || isDestroyed()) return;
                TextView text = (TextView) findViewById(R.id.summary_status_text);
                if (status.getStatusCode() == null || status.getStatusCode() == StatusResponse.QESTATUS_CODE.QV_WAIT_IMG) {
                    text.setText(R.string.summary_estimate_pending);
                    return;
                }
                text.setText(getString(R.string.summary_estimate_ready, status.getTvrCode()));
                if (getSupportFragmentManager().findFragmentById(R.id.summary_estimate_container) == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.summary_estimate_container, StpEstimateFragment.newInstance()).commit();
                }
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                ((TextView) findViewById(R.id.summary_status_text)).setText(R.string.summary_estimate_pending);
            }
        });
    }
}
