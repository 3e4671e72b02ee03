/*
 * Stand-in for Okta OIDC for Android's AuthorizationStatus (a sign-in service, not served).
 */
package com.okta.oidc;

public enum AuthorizationStatus {
    AUTHORIZED, SIGNED_OUT, CANCELED, ERROR
}
