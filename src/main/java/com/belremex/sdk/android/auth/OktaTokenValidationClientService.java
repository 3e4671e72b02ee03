/*
 * Validates an Okta token by posting a request to the cloud-auth SSO endpoint. The only headers
 * sent are a JSON content type and an optional SAML token. It inherits the logon service's proxy
 * setup but adds no session id.
 */
package com.belremex.sdk.android.auth;

import android.content.Context;

import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.ValidateOktaTokenRequest;
import com.belremex.sdk.android.services.rest.response.OktaSsoAuthResponse;

/**
 *   This service will validate the Okta Token by sending a request to the service URL.
 */
public class OktaTokenValidationClientService extends CCCAPIAuthClientService
{
    private String VALIDATE_OKTA_TOKEN;
    private Context context;

    public OktaTokenValidationClientService(ENV env) {
        super(env);
        this.context = env.getContext();
        this.VALIDATE_OKTA_TOKEN = env.getURLNoVersion(R.string.deployed_app_context_cloud_auth_sso, R.string.cloud_auth_sso);
    }

    public void validateOktaToken(ValidateOktaTokenRequest req, BaseCCCAPIRequestCallback<OktaSsoAuthResponse> callback, String samlToken) throws Exception
    {
        // Clears earlier headers first, so no session token goes with this request.
        withSamlAuthHeader(samlToken);
        super.executePost(req, VALIDATE_OKTA_TOKEN, callback);
    }
}
