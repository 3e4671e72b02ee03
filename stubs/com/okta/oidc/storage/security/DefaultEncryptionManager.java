/*
 * Stand-in for Okta OIDC for Android's DefaultEncryptionManager (a sign-in service, not served).
 */
package com.okta.oidc.storage.security;

import android.content.Context;

public class DefaultEncryptionManager implements EncryptionManager {

    public DefaultEncryptionManager(Context context) {
    }
}
