package com.belremex.sdk.android.common.callback;

import android.app.Activity;

/**
 * Implemented by an activity that logs out itself instead of through the LogoutHandler.
 */
public interface OnLogout {
    void onCalledLogout(Activity activity);
}
