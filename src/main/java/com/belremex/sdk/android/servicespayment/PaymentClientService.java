/*
 * Requests payment for the logged-on claim: the URL is built once from the environment's payment
 * context and request-payment path, and each call runs withAuthHeader and then POSTs with no body.
 */
package com.belremex.sdk.android.servicespayment;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * Client for the payment endpoints: requesting payment of the logged-on claim's estimate.
 */
public class PaymentClientService extends CCCAPIAuthClientService {

    private final String REQUEST_PAYMENT;

    public PaymentClientService(ENV env) {
        super(env);
        REQUEST_PAYMENT = env.getURL(R.string.deployed_app_context_payment, R.string.uri_request_payment);
    }

    public void requestPayment(BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        // Runs before sending, so whatever it sets on the client is in place for this request.
        withAuthHeader();
        super.executePost(null, REQUEST_PAYMENT, callback);
    }
}
