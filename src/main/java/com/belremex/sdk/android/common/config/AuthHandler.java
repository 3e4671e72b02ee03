package com.belremex.sdk.android.common.config;

import android.app.Activity;

/**
 * The sign-in the login screen uses when the app asks for cloud sign-in (R.bool.cloud_auth_enabled).
 */
public interface AuthHandler {

    /**
     * Signs the user in with a user name and password and sets the services' session; the
     * completion, on the main thread, gets null or the failure's message.
     */
    void logon(Activity activity, String username, String password, OnHandlerCompletion<Void, String> completion);

    /**
     * Ends the signed-in session.
     */
    void logout(Activity activity);
}
