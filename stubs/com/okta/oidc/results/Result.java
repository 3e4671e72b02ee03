/*
 * Stand-in for Okta OIDC for Android's Result (a sign-in service, not served): the status of a native sign-in.
 */
package com.okta.oidc.results;

import com.okta.oidc.AuthorizationStatus;

public class Result {

    private final AuthorizationStatus status;

    public Result(AuthorizationStatus status) {
        this.status = status;
    }

    public AuthorizationStatus getStatus() {
        return status;
    }
}
