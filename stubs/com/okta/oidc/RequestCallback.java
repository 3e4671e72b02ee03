/*
 * Stand-in for Okta OIDC for Android's RequestCallback (a sign-in service, not served): the answer to one request,
 * on the main thread.
 */
package com.okta.oidc;

public interface RequestCallback<T, U extends Exception> {

    void onSuccess(T result);

    void onError(String error, U exception);
}
