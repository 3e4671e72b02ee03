/*
 * Stand-in for Okta OIDC for Android's ResultCallback (a sign-in service, not served): the outcome of a browser
 * sign-in or sign-out, on the main thread.
 */
package com.okta.oidc;

public interface ResultCallback<T, U extends Exception> {

    void onSuccess(T result);

    void onCancel();

    void onError(String msg, U exception);
}
