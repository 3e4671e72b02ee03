/*
 * Stand-in for Okta OIDC for Android's Tokens (a sign-in service, not served): tokens made up from the signed-in user
 * and a counter; no JWT, nothing a server checks.
 */
package com.okta.oidc;

import java.util.concurrent.atomic.AtomicInteger;

public class Tokens {

    private static final AtomicInteger issued = new AtomicInteger();

    private final String user;
    private final String accessToken;
    private final String idToken;
    private final String refreshToken;

    /** New tokens for the user, each issue numbered. */
    public Tokens(String user) {
        int n = issued.incrementAndGet();
        this.user = user;
        this.accessToken = "access." + user + "." + n;
        this.idToken = "id." + user + "." + n;
        this.refreshToken = "refresh." + user + "." + n;
    }

    public String getUser() {
        return user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
