/*
 * Logon runs in stages. onNativeLogon runs on a new thread and reports to a
 * CloudAuthNativeCallback; on authorization the work moves to the main thread, where
 * validateTokens sends the session client's access and ID tokens, with the company code, to the
 * token-validation service. Its success stores the returned SSID in CCCAPIAuthClientService and
 * completes with null; failures reach the completion as message strings. State is shared through
 * the CloudAuthClientService built in the constructor from string resources, and through the
 * static SSID that logout clears.
 */
package com.belremex.sdk.android.auth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.belremex.sdk.android.auth.callback.CloudAuthNativeCallback;
import com.belremex.sdk.android.common.config.AuthHandler;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.domain.appconfig.cloudauth.CloudAuthConfig;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.helper.ServiceHelper;
import com.belremex.sdk.android.services.rest.request.ValidateOktaTokenRequest;
import com.belremex.sdk.android.services.rest.response.OktaSsoAuthResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.okta.oidc.Tokens;

/**
 * Cloud (Okta) sign-in at login: a native sign-in with the user's name and password, whose tokens
 * the claim services validate into the session (SSID) the other services carry.
 */
public class CloudAuthHandler implements AuthHandler {

    /**
     * The shared environment from ENVFactory; it configures the cloud client and supplies the
     * company code sent for validation.
     */
    private final ENV env;
    private final CloudAuthClientService cloudAuth;
    /**
     * Failures from the callback and the start of validation are posted here, so they run on the
     * main thread even though sign-in runs on a background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CloudAuthHandler(Context context) {
        env = ENVFactory.getInstance(context).getSHARED_ENV();
        Resources res = context.getResources();
        CloudAuthConfig config = new CloudAuthConfig(res.getString(R.string.cloud_auth_client_id),
                res.getString(R.string.cloud_auth_redirect_uri), res.getString(R.string.cloud_auth_end_session_redirect_uri),
                res.getStringArray(R.array.cloud_auth_scopes), res.getString(R.string.cloud_auth_discovery_uri));
        // The same CloudAuthConfig is passed for both config parameters of getInstance.
        cloudAuth = CloudAuthClientService.getInstance(env, config, config);
    }

    /**
     * The authn request runs off the main thread; the completion is called on the main thread.
     */
    @Override
    public void logon(final Activity activity, final String username, final String password, final OnHandlerCompletion<Void, String> completion) {
        final CloudAuthNativeCallback callback = new CloudAuthNativeCallback() {
            @Override
            public void handleSuccess(CloudAuthResponse response) {
            }

            @Override
            public void handleUnknown(CloudAuthResponse response) {
                // Any status the callback has no specific branch for ends the logon, with that
                // status text in the failure message.
                fail("Sign-in stopped at " + response.getStatusString());
            }

            @Override
            public void handleLockedOut(CloudAuthResponse response) {
                fail("The account is locked");
            }

            @Override
            public void onAuthorized() {
                // Validation is posted to the main thread instead of running on the callback's
                // thread; the caller's completion is handed on so validateTokens can finish the
                // logon.
                mainHandler.post(() -> validateTokens(activity, completion));
            }

            @Override
            public void onSignedOut() {
                fail("Signed out");
            }

            @Override
            public void onError(String error) {
                fail(error);
            }

            @Override
            public void onCanceled() {
                fail("Sign-in canceled");
            }

            // Every failure branch of this callback goes through here, so each failure message is
            // delivered on the main thread.
            private void fail(final String error) {
                mainHandler.post(() -> completion.onFailure(error));
            }
        };
        // A fresh thread keeps the network sign-in off the main thread; its results come back only
        // through the callback.
        new Thread(() -> cloudAuth.onNativeLogon(activity, username, password, callback)).start();
    }

    private void validateTokens(final Context context, final OnHandlerCompletion<Void, String> completion) {
        try {
            // Reads the tokens the finished sign-in left in the session client; an exception here
            // or while building the request is caught below and reported as the failure.
            Tokens tokens = cloudAuth.getSessionClient().getTokens();
            ValidateOktaTokenRequest request = new ValidateOktaTokenRequest();
            request.setAccessToken(tokens.getAccessToken());
            request.setIdToken(tokens.getIdToken());
            request.setCompanyCode(env.getINSURANCE_COMPANY_CODE());
            new OktaTokenValidationClientService(env).validateOktaToken(request, new BaseCCCAPIRequestCallback<OktaSsoAuthResponse>() {
                @Override
                public TypeReference<OktaSsoAuthResponse> getSuccessTypeReference() {
                    return new TypeReference<OktaSsoAuthResponse>() {
                    };
                }

                @Override
                public void onSuccess(OktaSsoAuthResponse response) {
                    // The SSID is stored statically for the other service clients to carry; only
                    // after that is the logon reported as successful.
                    CCCAPIAuthClientService.setSSID(response.getSsid());
                    completion.onSuccess(null);
                }

                @Override
                public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                    // A rejected validation clears the cloud session, so no cloud session outlives
                    // the failed logon; ServiceHelper turns the error, status and throwable into
                    // the message passed on.
                    cloudAuth.clearSession();
                    completion.onFailure(ServiceHelper.asMessage(context, error, statusCode, t).getMessage());
                }
            }, null);
        } catch (Exception e) {
            // getMessage can return null, so the caller may get a null failure message.
            completion.onFailure(e.getMessage());
        }
    }

    /**
     * Ends the cloud session and the services' session.
     */
    @Override
    public void logout(Activity activity) {
        // Clears both sessions, so a later logon starts with no cloud session and no SSID.
        cloudAuth.clearSession();
        CCCAPIAuthClientService.setSSID(null);
    }
}
