package com.belremex.mobile.sdk.android.qephotocapture;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEUtility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;

/**
 * Base of the photo capture screens: the subclass sets itself up in init(), and the screen runs
 * only while the camera and location permissions are granted.
 */
public abstract class QEPCCustomRuntimePermissionSupportActivity extends LogSupportActivity {

    private static final int CAMERA_AND_LOCATION_REQUEST = 301;

    /**
     * Called right after super.onCreate, before the permission check and the content view.
     */
    protected abstract void init();

    /**
     * True when both the camera and the fine location permission are granted. Otherwise asks the
     * user for them and returns false.
     */
    protected boolean checkForCameraAndLocationPermission() {
        if (QEUtility.isCameraPermissionEnabled(this) && QEUtility.isLocationPermissionEnabled(this)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION}, CAMERA_AND_LOCATION_REQUEST);
        return false;
    }
}
