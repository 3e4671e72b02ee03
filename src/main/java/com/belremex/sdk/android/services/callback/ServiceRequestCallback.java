package com.belremex.sdk.android.services.callback;

/**
 * The outcome of a service request: a success value, or a failure value with its status and cause.
 */
public interface ServiceRequestCallback<S, F> {

    void onSuccess(S result);

    void onFailure(F failure, int statusCode, Throwable error);
}
