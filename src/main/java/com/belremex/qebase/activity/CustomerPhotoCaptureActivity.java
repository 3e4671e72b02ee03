/*
 * Runs the customer's photo capture screen on top of the SDK's landscape capture activity and
 * decides which screen comes after capture. onCreate applies the capture configuration, installs
 * OpenCV blur detection, registers a connectivity receiver and checks that an environment with a
 * claim reference exists. When capture completes, goToNextActivity chooses one of three routes:
 * back to review if a one-shot flag is set in shared preferences, to the condition sections when
 * quick valuation is on, or to video onboarding or review otherwise. onActivityResult turns the
 * result codes from the onboarding, conditions and permissions screens into the next step. A
 * network dialog is shown on resume and on connectivity loss, and dismissed when the network
 * returns; the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.NetworkChangeReceiver;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.permissions.DevicePermissionsActivity;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.blurdetection.OpenCVHelper;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.NetworkStatus;
import com.belremex.sdk.android.common.permission.DeniedPermissionsFragment;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStoragePhotoCaptureLandscapeActivity;
import com.belremex.sdk.android.qephotocapture.R;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uiquickvaluation.activity.AllConditionsSummaryActivity;

public class CustomerPhotoCaptureActivity
        extends QELocalStoragePhotoCaptureLandscapeActivity
        implements NetworkChangeReceiver.NetworkStateReceiverListener {

    private static final String TAG = "CustomerPhotoCaptureAct";

    public static final int REQUEST_VIDEO_ONBOARDING = 11;

    public static final int REQUEST_DENIED_PERMISSIONS = 12;

    public static final int REQUEST_CONDITIONS = 13;

    private DataService dataService;

    private boolean allowRefresh = false;
    private AlertDialog networkStatusDialog;
    private NetworkChangeReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, ahead of the base activity's own setup, so the
        // configuration is already in place when the base class runs.
        QeWorkflowPhotoCaptureConfigurator.configureQePhotoCapture(this);
        super.onCreate(savedInstanceState);

        // Configure the blur detection handler.
        SDKConfigurator.setBlurDetectionHandler(
                new OpenCVHelper());

        // The receiver registered here is unregistered in onDestroy, so registration and removal
        // are paired over the activity's lifetime.
        initBroadCastReceiver();
        // Without an environment and claim reference, restart from the splash screen
        if (ENVFactory.getInstance(this).getSHARED_ENV() != null
                && ENVFactory.getInstance(this).getSHARED_ENV().getClaimreferenceid() != null) {
            Context context = getApplicationContext();
            Utility.addAdjusterMenu(context, this, getToolbar(), false);
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            Context context = getApplicationContext();
            Utility.addAdjusterMenu(context, this, getToolbar(), false);
        }
    }

    /**
     * Public entry point to the same static configuration call that onCreate makes before
     * super.onCreate.
     */
    public void configureQePhotoCapture(Context context) {
        QeWorkflowPhotoCaptureConfigurator.configureQePhotoCapture(context);
    }

    @Override
    public Toolbar getToolbar() {
        // Overrides the base class hook so it uses this layout's toolbar; onCreate also passes
        // this toolbar to the adjuster menu setup.
        return findViewById(R.id.toolbar_photo_capture);
    }

    @Override
    public void goToNextActivity() {
        // The is-from-review key acts as a one-shot marker: when present it is removed with a
        // synchronous commit before going to review, so the next capture completion takes the
        // normal route.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(com.belremex.qebase.R.string.shared_pref_key), MODE_PRIVATE);
        if (prefs.contains(getString(com.belremex.qebase.R.string.shared_pref_key_is_from_review_screen))) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(getString(com.belremex.qebase.R.string.shared_pref_key_is_from_review_screen));
            edit.commit();
            goToReviewActivity();
        } else if (ConfigLookup.qvEnabled(this)) {
            // A quick-valuation claim's condition sections come next; the video or the review follow them.
            startActivityForResult(new Intent(this, AllConditionsSummaryActivity.class), REQUEST_CONDITIONS);
        } else {
            goToVideoOrReview();
        }
    }

    /**
     * Also reached when the conditions screen returns; onboarding is started for a result so that
     * its choice comes back under REQUEST_VIDEO_ONBOARDING.
     */
    private void goToVideoOrReview() {
        if (ConfigLookup.videoEnabled(this)) {
            startActivityForResult(new Intent(this, VideoOnboardingActivity.class), REQUEST_VIDEO_ONBOARDING);
        } else {
            goToReviewActivity();
        }
    }

    public void goToReviewActivity() {
        // Stores the for-review-screen key (with its own string as the value) only when it is
        // absent, then opens review and finishes, so pressing back from review does not return to
        // capture.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(com.belremex.qebase.R.string.shared_pref_key), MODE_PRIVATE);
        if (!prefs.contains(getString(com.belremex.qebase.R.string.shared_pref_key_for_review_screen))) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(com.belremex.qebase.R.string.shared_pref_key_for_review_screen), getString(com.belremex.qebase.R.string.shared_pref_key_for_review_screen));
            editor.commit();
        }
        Intent reviewActivity = new Intent(getApplicationContext(), ReviewPhotosActivity.class);
        reviewActivity.putExtra("isToRefresh", "VehicleFragment");
        startActivity(reviewActivity);
        finish();
    }

    public void goToVideoCaptureActivity() {
        // Both extras are booleans set to true; VideoCaptureActivity reads START_REVIEW_ACTIVITY
        // through its own constant, and this activity finishes afterwards.
        Intent videoCaptureIntent = new Intent(getApplicationContext(), VideoCaptureActivity.class);
        videoCaptureIntent.putExtra("from_photocapture_to_video", true);
        videoCaptureIntent.putExtra(VideoCaptureActivity.START_REVIEW_ACTIVITY, true);
        startActivity(videoCaptureIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not close capture directly; the user must confirm in a dialog first.
        promptToExitPhotoCapture();
    }

    private void promptToExitPhotoCapture() {
        android.app.AlertDialog.Builder alertdialogBuilder = new android.app.AlertDialog.Builder(this);
        alertdialogBuilder.setPositiveButton(com.belremex.qebase.R.string.photo_capture_back_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // finishAffinity closes this activity and every activity below it in the same
                // task, leaving the whole flow rather than going back one screen.
                finishAffinity();
            }
        });

        // The empty listener only lets the button dismiss the dialog, which keeps the user on the
        // capture screen.
        alertdialogBuilder.setNegativeButton(com.belremex.qebase.R.string.photo_capture_back_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        alertdialogBuilder.setMessage(com.belremex.qebase.R.string.photo_capture_back_message)
                .setTitle(com.belremex.qebase.R.string.photo_capture_back_title);

        android.app.AlertDialog alertDialog = alertdialogBuilder.create();

        // Typefaces are set in the show listener because the dialog buttons exist only once the
        // dialog has been created and shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                android.app.AlertDialog alertDialog = (android.app.AlertDialog) dialog;
                Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setTypeface(null, Typeface.BOLD);
                Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancelButton.setTypeface(null, Typeface.BOLD);
            }
        });

        alertDialog.show();
    }

    /**
     * Fetches the DataService singleton lazily and caches it; if getInstance throws, the error is
     * logged, null is returned, and the next call tries again.
     */
    public DataService getDataService() {
        if (null != dataService) {
        } else {
            try {
                dataService = DataService.getInstance(this.getApplicationContext());
            } catch (Exception exception) {
                log.e(TAG, "getDataService: ", exception);
            }
        }

        return dataService;
    }

    private int getSavedPoi() {
        Integer poiId = 0;
        try {
            dataService = getDataService();
            if (QeDataUtil.savedPoiExists(dataService)) poiId = QeDataUtil.getSavedPoi(dataService);
        } catch (Exception exception) {
            log.e(TAG,exception.getMessage());
        }
        return (poiId != null) ? poiId.intValue() : 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks connectivity again on every resume, so a network loss that happened while the
        // screen was paused still produces the dialog.
        showNetworkUnavailableDialog(this, getString(com.belremex.qebase.R.string.lat_long_accuracy_message_wifi_unavailable));
    }

    public void initBroadCastReceiver() {
        // The receiver listens for connectivity broadcasts and calls back networkAvailable or
        // networkUnavailable on this activity through the listener.
        networkStateReceiver = new NetworkChangeReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void networkAvailable() {
        // Regaining the network only dismisses an open dialog; no new dialog is shown.
        if (networkStatusDialog != null && networkStatusDialog.isShowing()) {
            networkStatusDialog.dismiss();
        }
    }

    @Override
    public void networkUnavailable() {
        showNetworkUnavailableDialog(this, getString(com.belremex.qebase.R.string.lat_long_accuracy_message_wifi_unavailable));
    }

    /**
     * Any open dialog is dismissed first, so repeated loss notifications never stack dialogs. A
     * new dialog is built each time but shown only when NetworkStatus reports offline, which means
     * a call while online simply clears the old one.
     */
    private void showNetworkUnavailableDialog(Context context, String message) {
        if (networkStatusDialog != null && networkStatusDialog.isShowing()) {
            networkStatusDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(com.belremex.qebase.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        NetworkStatus networkStatus = new NetworkStatus(context);
        if (!networkStatus.isOnline()) {
            builder.setMessage(message);
            networkStatusDialog = builder.create();
            networkStatusDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code. Result codes not listed for a request, such as a cancel,
        // do nothing and leave the user on capture.
        log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_ONBOARDING) {
            switch (resultCode) {
                case VideoOnboardingActivity.RESULT_REVIEW:
                    goToReviewActivity();
                    break;
                case VideoOnboardingActivity.RESULT_CAPTURE:
                    goToVideoCaptureActivity();
                    break;
                case VideoOnboardingActivity.RESULT_PERMISSIONS:
                    launchDeniedPermissionsActivity();
                    break;
            }
        } else if (requestCode == REQUEST_CONDITIONS) {
            // Any result from the conditions screen, including a cancel, continues to video
            // onboarding or review.
            goToVideoOrReview();
        } else if (requestCode == REQUEST_DENIED_PERMISSIONS) {
            switch (resultCode) {
                case DeniedPermissionsFragment.RESULT_GRANTED:
                    goToVideoCaptureActivity();
                    break;
                case DeniedPermissionsFragment.RESULT_STILL_DENIED:
                    // A still-denied result reopens the permissions screen, so the video route
                    // waits until permissions are granted.
                    launchDeniedPermissionsActivity();
                    break;
            }
        }
    }

    /**
     * Camera and fine location are always requested; RECORD_AUDIO is added only when audio is
     * mandatory for video, which makes the array either two or three entries long.
     */
    private void launchDeniedPermissionsActivity() {
        String[] requiredPermissions;
        // ignore the audio permission if it is not mandatory
        if (!ConfigLookup.videoAudioMandatory(this)) {
            requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        } else {
            requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};
        }

        Intent intent = new Intent(this, DevicePermissionsActivity.class);
        intent.putExtra("INTENT_REQUIRED_PERMISSIONS", requiredPermissions);

        // When video is not mandatory, change the label on the button to offer skipping the video.
        if (!ConfigLookup.videoMandatory(this)) {
            intent.putExtra("INTENT_EXTRA_BUTTON_TEXT", getString(com.belremex.qebase.R.string.skip_video_text));
        }

        // The outcome comes back to onActivityResult under REQUEST_DENIED_PERMISSIONS.
        startActivityForResult(intent, REQUEST_DENIED_PERMISSIONS);
    }
}
