/*
 * Stand-in for Okta OIDC for Android's AuthenticationPayload (a sign-in service, not served): extra sign-in
 * parameters, none used.
 */
package com.okta.oidc;

public class AuthenticationPayload {

    public static class Builder {

        public AuthenticationPayload build() {
            return new AuthenticationPayload();
        }
    }
}
