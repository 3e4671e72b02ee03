/*
 * Stand-in for Okta OIDC for Android's AuthorizationException (a sign-in service, not served).
 */
package com.okta.oidc.util;

public class AuthorizationException extends Exception {

    public final int code;

    public AuthorizationException(int code, String message) {
        super(message);
        this.code = code;
    }
}
