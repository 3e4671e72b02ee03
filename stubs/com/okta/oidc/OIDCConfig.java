/*
 * Stand-in for Okta OIDC for Android's OIDCConfig (a sign-in service, not served): the client's settings, taken and
 * not checked against any account.
 */
package com.okta.oidc;

public class OIDCConfig {

    public static class Builder {

        public Builder clientId(String clientId) {
            return this;
        }

        public Builder redirectUri(String redirectUri) {
            return this;
        }

        public Builder endSessionRedirectUri(String endSessionRedirectUri) {
            return this;
        }

        public Builder scopes(String... scopes) {
            return this;
        }

        public Builder discoveryUri(String discoveryUri) {
            return this;
        }

        public OIDCConfig create() {
            return new OIDCConfig();
        }
    }
}
