package com.belremex.sdk.android.services.callback;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * The outcome of an action whose answer carries nothing the caller reads.
 */
public interface OnCCCAPIActionCallback {

    void onSuccess();

    void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error);
}
