package com.belremex.sdk.android.consent;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.consent.ConsentDocumentRequest;
import com.belremex.sdk.android.domain.consent.ConsentDocumentResponse;
import com.belremex.sdk.android.domain.consent.SaveConsentRequest;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * Client for the consent document endpoints: the latest terms of use or privacy policy, and the
 * user's consent to them. Neither needs a session, so they can be called before logon.
 */
public class ConsentClientService extends CCCAPIAuthClientService {

    private final String LATEST_DOCUMENT;
    private final String SAVE_CONSENT;

    public ConsentClientService(ENV env) {
        super(env);
        LATEST_DOCUMENT = env.getURL(R.string.deployed_app_context_consent, R.string.uri_consent_document);
        SAVE_CONSENT = env.getURL(R.string.deployed_app_context_consent, R.string.uri_save_consent);
    }

    public void requestLatestLibrary(ConsentDocumentRequest request, BaseCCCAPIRequestCallback<ConsentDocumentResponse> callback) throws Exception {
        super.executePost(request, LATEST_DOCUMENT, callback);
    }

    public void saveConsent(SaveConsentRequest request, BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        super.executePost(request, SAVE_CONSENT, callback);
    }
}
