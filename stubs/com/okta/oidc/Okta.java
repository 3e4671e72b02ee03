/*
 * Stand-in for Okta OIDC for Android's client builders (a sign-in service, not served): WebAuthBuilder makes the
 * browser client, AuthBuilder the native (session token) client; both share the one stand-in session.
 */
package com.okta.oidc;

import android.content.Context;

import com.okta.oidc.clients.AuthClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.storage.security.EncryptionManager;

public class Okta {

    public static class WebAuthBuilder {

        public WebAuthBuilder withConfig(OIDCConfig config) {
            return this;
        }

        public WebAuthBuilder withContext(Context context) {
            return this;
        }

        public WebAuthBuilder browserMatchAll(boolean matchAll) {
            return this;
        }

        public WebAuthBuilder withEncryptionManager(EncryptionManager encryptionManager) {
            return this;
        }

        public WebAuthBuilder setRequireHardwareBackedKeyStore(boolean require) {
            return this;
        }

        public WebAuthClient create() {
            return new WebAuthClient();
        }
    }

    /** The native client, for the session token of a native sign-in. */
    public static class AuthBuilder {

        public AuthBuilder withConfig(OIDCConfig config) {
            return this;
        }

        public AuthBuilder withContext(Context context) {
            return this;
        }

        public AuthBuilder withEncryptionManager(EncryptionManager encryptionManager) {
            return this;
        }

        public AuthBuilder setRequireHardwareBackedKeyStore(boolean require) {
            return this;
        }

        public AuthClient create() {
            return new AuthClient();
        }
    }
}
