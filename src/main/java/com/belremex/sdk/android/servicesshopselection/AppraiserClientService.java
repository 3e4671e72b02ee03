/*
 * Sends the shop-selection requests of the logged-on claim. Each method builds its endpoint URL on
 * the call from the environment's shop-selection context and a path resource. It runs
 * withAuthHeader and then issues a GET or a POST. POST bodies are a request object, a map built
 * here, or nothing. Callbacks typed Void expect no result, and the others receive the answer
 * parsed into their type.
 */
package com.belremex.sdk.android.servicesshopselection;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.MobileResponse;
import com.belremex.sdk.android.domain.advancepackage.MobileShopReviewRequest;
import com.belremex.sdk.android.domain.advancepackage.MobileShopReviews;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.SelectSmartAppraiserRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the shop-selection endpoints of the logged-on claim: appraiser selection, the
 * assignment and its appointment.
 */
public class AppraiserClientService extends CCCAPIAuthClientService {

    public AppraiserClientService(ENV env) {
        super(env);
    }

    /**
     * Joins the shop-selection context with the given path resource id. The URL is built anew on
     * each call instead of being held in a field.
     */
    private String url(int uri) {
        return env.getURL(R.string.deployed_app_context_shopselection, uri);
    }

    public void selectSmartAppraiser(SelectSmartAppraiserRequest request, BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        withAuthHeader();
        executePost(request, url(R.string.uri_select_appraiser), callback);
    }

    public void deselectSmartAppraiser(SelectSmartAppraiserRequest request, BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        withAuthHeader();
        executePost(request, url(R.string.uri_deselect_appraiser), callback);
    }

    public void updateAssignment(String appraiserCode, String appointmentStartTime, boolean cancel, BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("appraiserCode", appraiserCode);
        body.put("appointmentStartTime", appointmentStartTime);
        body.put("cancel", cancel);
        // The body is a three-key object built from a map, such as {appraiserCode: "A1",
        // appointmentStartTime: ..., cancel: false}. The cancel flag is boxed to a Boolean, and a
        // null string still stays in the map as a key with a null value.
        withAuthHeader();
        executePost(body, url(R.string.uri_update_assignment), callback);
    }

    public void getAppointment(BaseCCCAPIRequestCallback<MobileAppointment> callback) throws Exception {
        withAuthHeader();
        // A GET with no body; the callback receives the appointment parsed from the answer.
        executeGet(url(R.string.uri_get_appointment), callback);
    }

    public void cancelAppointment(BaseCCCAPIRequestCallback<MobileResponse> callback) throws Exception {
        withAuthHeader();
        // No body is sent; the answer is read as a MobileResponse.
        executePost(null, url(R.string.uri_cancel_appointment), callback);
    }

    /** The appraisers near the claim's vehicle, nearest first: {appraisers: [...]}. */
    public void getAppraisers(BaseCCCAPIRequestCallback<Map<String, List<Appraiser>>> callback) throws Exception {
        withAuthHeader();
        executeGet(url(R.string.uri_search_appraisers), callback);
    }

    public void getShopReviews(MobileShopReviewRequest request, BaseCCCAPIRequestCallback<MobileShopReviews> callback) throws Exception {
        withAuthHeader();
        executePost(request, url(R.string.uri_shop_reviews), callback);
    }
}
