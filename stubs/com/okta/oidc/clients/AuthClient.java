/*
 * Stand-in for Okta OIDC for Android's AuthClient (a sign-in service, not served): a native sign-in with the session
 * token the authn server gave signs that session's user in, with no further check.
 */
package com.okta.oidc.clients;

import com.okta.oidc.AuthenticationPayload;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.results.Result;
import com.okta.oidc.util.AuthorizationException;

public class AuthClient {

    private final SessionClient sessionClient = new SessionClient();

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public void signIn(final String sessionToken, AuthenticationPayload payload,
                       final RequestCallback<Result, AuthorizationException> callback) {
        SessionClient.post(new Runnable() {
            @Override
            public void run() {
                if (sessionToken == null || sessionToken.isEmpty()) {
                    callback.onError("No session token", new AuthorizationException(400, "No session token"));
                } else {
                    SessionClient.signIn(sessionToken);
                    callback.onSuccess(new Result(AuthorizationStatus.AUTHORIZED));
                }
            }
        });
    }
}
