package com.belremex.sdk.android.auth.callback;

/**
 * Callback interface for handling CloudAuth library specific callbacks
 *
 */
public interface CloudAuthCallback {
    /**
     * Handle successful log in
     */
    void onAuthorized();

    /**
     * Handle successful log out
     */
    void onSignedOut();

    /**
     * Handle an error
     * @param error text associated with the issue
     */
    void onError(String error);

    /**
     * Handle canceled login request
     */
    void onCanceled();
}
