/*
 * Receives the result of a consent document version request: the response on success, or else the
 * REST error, status code and throwable.
 */
package com.belremex.qebase.consent;

import com.belremex.sdk.android.domain.consent.ConsentDocumentResponse;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Answer of a document version request.
 */
public interface QeConsentDocumentVersionCallback {

    void onSuccess(ConsentDocumentResponse response);

    void onFailure(RESTErrorResponse error, int statusCode, Throwable t);
}
