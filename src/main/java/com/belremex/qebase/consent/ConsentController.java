/*
 * Asks the consent service for the latest terms-of-use or privacy-policy document in a given
 * language and hands its bytes to the caller. Both requests go through one adapter that turns the
 * service's download callback into the caller's completion.
 */
package com.belremex.qebase.consent;

import android.content.Context;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

/**
 * Fetches the latest legal documents for the legal screens through {@link QeConsentClientService}
 * in the shared environment. A document arrives as the Base64 text of its PDF.
 */
public class ConsentController {

    private final ConsentService consentService;

    public ConsentController(Context context) {
        // The client is built once, on the application context's shared environment, and used for
        // every request this controller makes.
        consentService = new QeConsentClientService(ENVFactory.getInstance(context.getApplicationContext()).getSHARED_ENV());
    }

    public void getLatestTouDocForLang(String language, OnHandlerCompletion<byte[], RESTErrorResponse> completion) {
        consentService.getLatestTouDocument(language, toDownloadCallback(completion));
    }

    public void getLatestPpDocForLang(String language, OnHandlerCompletion<byte[], RESTErrorResponse> completion) {
        consentService.getLatestPpDocument(language, toDownloadCallback(completion));
    }

    /**
     * The document's version is dropped, as are the status code and throwable on failure; the
     * completion sees only the bytes or the error response.
     */
    private static QeConsentDocumentDownloadCallback toDownloadCallback(final OnHandlerCompletion<byte[], RESTErrorResponse> completion) {
        return new QeConsentDocumentDownloadCallback() {
            @Override
            public void onSuccess(byte[] document, String version) {
                completion.onSuccess(document);
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                completion.onFailure(error);
            }
        };
    }
}
