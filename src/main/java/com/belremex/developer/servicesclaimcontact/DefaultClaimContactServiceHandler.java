/*
 * Implements ClaimContactHandler on top of ClaimContactService, which is built against the shared
 * environment that ENVFactory returns for the given context. uploadOdometer wraps the reading in a
 * SaveClaimDetailsRequest, posts it through saveClaimDetails, and turns the service callback into
 * the caller's OnHandlerCompletion: success reports null and failure forwards only the REST error
 * response.
 */
package com.belremex.developer.servicesclaimcontact;

import android.content.Context;

import com.belremex.sdk.android.common.config.ClaimContactHandler;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SaveClaimDetailsRequest;
import com.belremex.sdk.android.services.rest.response.GenericCCCApiResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.AsyncHttpClient;

public class DefaultClaimContactServiceHandler implements ClaimContactHandler {

    private ClaimContactService service;

    public DefaultClaimContactServiceHandler(Context context) {
        service = new ClaimContactService(ENVFactory.getInstance(context).getSHARED_ENV());
    }

    @Override
    public void uploadOdometer(int odometer, final OnHandlerCompletion<Void, RESTErrorResponse> onHandlerCompletion) throws Exception {
        SaveClaimDetailsRequest request = new SaveClaimDetailsRequest();
        request.setOdometer(odometer);
        try {
            // The try/catch covers only exceptions thrown while starting the request; these are
            // logged and rethrown to the caller, while request failures arrive later through
            // onFailure.
            service.saveClaimDetails(request, new BaseCCCAPIRequestCallback<GenericCCCApiResponse>() {

                @Override
                public TypeReference<GenericCCCApiResponse> getSuccessTypeReference() {
                    // An anonymous TypeReference subclass keeps the generic response type, so the
                    // response can be deserialized into GenericCCCApiResponse.
                    return new TypeReference<GenericCCCApiResponse>() {};
                }

                @Override
                public void onSuccess(GenericCCCApiResponse response) {
                    AsyncHttpClient.log.d("ClaimContactService", "odometer successfully submitted");
                    // The completion's success type is Void, so the response body is not passed on
                    // and null is reported.
                    onHandlerCompletion.onSuccess(null);
                }

                @Override
                public void onFailure(RESTErrorResponse response, int statusCode, Throwable error) {
                    AsyncHttpClient.log.d("ClaimContactService", "odometer submission failed");
                    // Only the error response is forwarded; the status code and throwable are
                    // logged nowhere and dropped.
                    onHandlerCompletion.onFailure(response);
                }
            });
        } catch (Exception e) {
            AsyncHttpClient.log.d("ClaimContactService", "odometer submission exception");
            throw e;
        }
    }
}
