/*
 * Stand-in for Okta OIDC for Android's SessionClient (a sign-in service, not served): the one signed-in session of the
 * process, shared by the browser and native clients; it keeps the tokens until cleared or signed out. Answers come on
 * the main thread.
 */
package com.okta.oidc.clients.sessions;

import android.os.Handler;
import android.os.Looper;

import com.okta.oidc.RequestCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.util.AuthorizationException;

public class SessionClient {

    private static Tokens tokens;

    /** Signs the user in: new tokens replace the old ones. */
    public static synchronized Tokens signIn(String user) {
        tokens = new Tokens(user);
        return tokens;
    }

    public synchronized boolean isAuthenticated() {
        return tokens != null;
    }

    public synchronized Tokens getTokens() throws AuthorizationException {
        if (tokens == null) throw new AuthorizationException(401, "Not signed in");
        return tokens;
    }

    public void refreshToken(final RequestCallback<Tokens, AuthorizationException> callback) {
        final Tokens refreshed;
        synchronized (SessionClient.class) {
            refreshed = tokens == null ? null : (tokens = new Tokens(tokens.getUser()));
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshed != null) callback.onSuccess(refreshed);
                else callback.onError("No refresh token", new AuthorizationException(401, "Not signed in"));
            }
        });
    }

    /** Answers whether the token was one of the session's (the session itself stays until cleared). */
    public void revokeToken(String token, final RequestCallback<Boolean, AuthorizationException> callback) {
        final boolean known;
        synchronized (SessionClient.class) {
            known = tokens != null && (token.equals(tokens.getAccessToken()) || token.equals(tokens.getIdToken())
                    || token.equals(tokens.getRefreshToken()));
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(known);
            }
        });
    }

    public synchronized void clear() {
        tokens = null;
    }

    /** Runs the callback on the main thread, as the sign-in service answers. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
