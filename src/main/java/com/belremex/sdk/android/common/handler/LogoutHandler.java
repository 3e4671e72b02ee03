package com.belremex.sdk.android.common.handler;

import android.app.Activity;

/**
 * Ends the user's session and leaves the given activity for the login screen.
 */
public interface LogoutHandler {
    void logout(Activity activity);
}
