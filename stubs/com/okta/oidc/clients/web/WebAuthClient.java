/*
 * Stand-in for Okta OIDC for Android's WebAuthClient (a sign-in service, not served): no browser opens; signIn signs
 * the browser user in at once and signOutOfOkta ends the session, each reported to the registered callback.
 */
package com.okta.oidc.clients.web;

import android.app.Activity;

import com.okta.oidc.AuthenticationPayload;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.util.AuthorizationException;

public class WebAuthClient {

    private final SessionClient sessionClient = new SessionClient();
    private ResultCallback<AuthorizationStatus, AuthorizationException> resultCallback;

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public void registerCallback(ResultCallback<AuthorizationStatus, AuthorizationException> callback, Activity activity) {
        resultCallback = callback;
    }

    public void signIn(Activity activity, AuthenticationPayload payload) {
        SessionClient.signIn("browser");
        report(AuthorizationStatus.AUTHORIZED);
    }

    public void signOutOfOkta(Activity activity) {
        sessionClient.clear();
        report(AuthorizationStatus.SIGNED_OUT);
    }

    private void report(final AuthorizationStatus status) {
        final ResultCallback<AuthorizationStatus, AuthorizationException> callback = resultCallback;
        if (callback == null) return;
        SessionClient.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(status);
            }
        });
    }
}
