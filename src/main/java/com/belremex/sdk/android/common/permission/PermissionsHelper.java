package com.belremex.sdk.android.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.belremex.sdk.android.common.callback.OnSuccess;

/**
 * Asks for runtime permissions and reports, once, whether all were granted. The activity hands its
 * onRequestPermissionsResult to handlePermissionResults.
 */
public class PermissionsHelper {
    public static final int REQUEST_PERMISSIONS = 777;

    private final Activity activity;
    private OnPermission onPermission;
    private OnSuccess pendingResult;

    public PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reports true at once when all are granted; else requests the missing ones, and the answer
     * comes through handlePermissionResults.
     */
    public void On(String[] permissions, OnSuccess onSuccess) {
        OnPermission check = new OnPermission(activity);
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= check.If(permission);
        }
        if (allGranted) {
            onSuccess.success(true);
            return;
        }
        onPermission = check;
        pendingResult = onSuccess;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
    }

    /**
     * The check of the request in progress, or null when none is.
     */
    public OnPermission getOnPermission() {
        return onPermission;
    }

    public void handlePermissionResults(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || pendingResult == null) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        OnSuccess result = pendingResult;
        pendingResult = null;
        onPermission = null;
        result.success(allGranted);
    }
}
