package com.belremex.sdk.android.auth.callback;

import com.belremex.sdk.android.auth.CloudAuthResponse;

/**
 * Callback interface for handling native authentication exceptions
 *
 */
public interface CloudAuthNativeCallback {

    /**
     * Handles generic success response
     * @param response response from authentication endpoint
     */
    void handleSuccess(CloudAuthResponse response);

    /**
     * Handles unknown exception
     * @param response response from authentication endpoint
     */
    void handleUnknown(CloudAuthResponse response);

    /**
     * Handles the LockedOut exception
     * @param response response from authentication endpoint
     */
    void handleLockedOut(CloudAuthResponse response);

    /**
     * Handle successful authorization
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
