package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Sends claim-contact data to the claim service.
 */
public interface ClaimContactHandler {
    void uploadOdometer(int odometer, OnHandlerCompletion<Void, RESTErrorResponse> handler) throws Exception;
}
