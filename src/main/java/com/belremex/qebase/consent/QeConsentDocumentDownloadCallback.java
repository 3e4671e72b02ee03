package com.belremex.qebase.consent;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Answer of a document request: the document (Base64 text of the PDF) and its version.
 */
public interface QeConsentDocumentDownloadCallback {

    void onSuccess(byte[] document, String version);

    void onFailure(RESTErrorResponse error, int statusCode, Throwable t);
}
