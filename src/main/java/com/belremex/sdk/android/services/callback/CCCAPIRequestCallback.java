package com.belremex.sdk.android.services.callback;

import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Receives the answer of one request: the success body parsed as {@link #getSuccessTypeReference()},
 * or the error body, status and cause.
 */
public interface CCCAPIRequestCallback<T> {

    TypeReference<T> getSuccessTypeReference();

    void onSuccess(T result);

    void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error);
}
