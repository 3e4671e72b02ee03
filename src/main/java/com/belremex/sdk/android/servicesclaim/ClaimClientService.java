/*
 * Cancels the logged-on claim: the URL is built once from the environment's claim context and
 * cancel path, and each call runs withAuthHeader and then POSTs with no body.
 */
package com.belremex.sdk.android.servicesclaim;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * Client for the claim endpoints: cancelling the logged-on claim.
 */
public class ClaimClientService extends CCCAPIAuthClientService {

    private final String CANCEL_CLAIM;

    public ClaimClientService(ENV env) {
        super(env);
        CANCEL_CLAIM = env.getURL(R.string.deployed_app_context_claim, R.string.uri_cancel_claim);
    }

    public void cancelClaim(BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        // Runs before sending, so whatever it sets on the client is in place for this request.
        withAuthHeader();
        super.executePost(null, CANCEL_CLAIM, callback);
    }
}
