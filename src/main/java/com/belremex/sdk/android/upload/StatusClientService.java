package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;

import java.util.ArrayList;

/**
 * Client for the claim status endpoint and, once the estimate is ready, its figures and heatmaps.
 */
public class StatusClientService extends CCCAPIAuthClientService {

    private final String GET_STATUS;
    private final String GET_ESTIMATE;
    private final String GET_HEATMAPS;

    public StatusClientService(ENV env) {
        super(env);
        GET_STATUS = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_get_status);
        GET_ESTIMATE = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_get_estimate);
        GET_HEATMAPS = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_get_heatmaps);
    }

    /** The claim's status. */
    public void getStatus(BaseCCCAPIRequestCallback<StatusResponse> callback) {
        get(GET_STATUS, callback);
    }

    /**
     * The estimate's total cost of repair, deductible and date.
     */
    public void getEstimate(BaseCCCAPIRequestCallback<TcorResponse> callback) {
        get(GET_ESTIMATE, callback);
    }

    /**
     * The estimate's heatmap pages (label and image each).
     */
    public void getHeatmaps(BaseCCCAPIRequestCallback<ArrayList<HeatmapImageQE>> callback) {
        get(GET_HEATMAPS, callback);
    }

    /** A request that can't be sent (no session) reaches the callback as status 500. */
    private <T> void get(String url, BaseCCCAPIRequestCallback<T> callback) {
        try {
            withAuthHeader();
            super.executeGet(url, callback);
        } catch (Exception e) {
            callback.onFailure(null, 500, e);
        }
    }
}
