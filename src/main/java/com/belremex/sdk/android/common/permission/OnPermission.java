package com.belremex.sdk.android.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Answers whether a runtime permission is granted to the activity's app.
 */
public class OnPermission {
    private final Activity activity;

    public OnPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean If(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
