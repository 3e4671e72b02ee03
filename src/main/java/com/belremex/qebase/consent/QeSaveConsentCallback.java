/*
 * Receives the outcome of saving the user's consent: success, or the REST error, status code and
 * throwable.
 */
package com.belremex.qebase.consent;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Answer of a save-consent request.
 */
public interface QeSaveConsentCallback {

    void onSuccess();

    void onFailure(RESTErrorResponse error, int statusCode, Throwable t);
}
