/*
 * Landscape photo-capture screen for retaking images, built on the local-storage capture activity.
 * onCreate adjusts the shared capture configuration, installs OpenCV blur detection and registers
 * a connectivity receiver. It redirects to SplashActivity when there is no shared environment or
 * claim reference. The receiver calls back networkAvailable and networkUnavailable, which dismiss
 * or show the single dialog held in networkStatusDialog, and onResume checks the network again.
 * Completing capture returns RESULT_OK to the caller.
 */
package com.belremex.qebase.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.belremex.qebase.helper.NetworkChangeReceiver;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.blurdetection.OpenCVHelper;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.NetworkStatus;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStoragePhotoCaptureLandscapeActivity;
import com.belremex.sdk.android.qephotocapture.R;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

public class RetakeSTPImageActivity extends QELocalStoragePhotoCaptureLandscapeActivity implements NetworkChangeReceiver.NetworkStateReceiverListener {
    /**
     * Public request codes exposed by this activity.
     */
    public static final int REQUEST_VIDEO_ONBOARDING = 11;
    public static final int REQUEST_DENIED_PERMISSIONS = 12;
    private static final String TAG = "CustomerPhotoCaptureAct";
    private AlertDialog networkStatusDialog;
    private NetworkChangeReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the configuration is already adjusted when the
        // superclass's onCreate executes.
        QeWorkflowPhotoCaptureConfigurator.configureQePhotoCapture(this);
        super.onCreate(savedInstanceState);

        SDKConfigurator.setBlurDetectionHandler(new OpenCVHelper());
        initBroadCastReceiver();

        // Without a shared environment or claim reference, the splash screen is started and this
        // activity finishes. The adjuster menu is added in both branches.
        if (ENVFactory.getInstance(this).getSHARED_ENV() != null && ENVFactory.getInstance(this).getSHARED_ENV().getClaimreferenceid() != null) {
            Utility.addAdjusterMenu(getApplicationContext(), this, getToolbar(), false);
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            this.finish();
            Utility.addAdjusterMenu(getApplicationContext(), this, getToolbar(), false);
        }
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_photo_capture);
    }

    @Override
    public void goToNextActivity() {

        // Capture completion ends this screen and reports success to the activity that launched
        // it, instead of starting another screen.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the network check on every resume; a dialog appears only if NetworkStatus
        // reports offline.
        showNetworkUnavailableDialog(this, getString(com.belremex.qebase.R.string.lat_long_accuracy_message_wifi_unavailable));
    }

    /**
     * Registered once in onCreate and unregistered in onDestroy, so the receiver lives for the
     * whole activity lifetime.
     */
    public void initBroadCastReceiver() {
        // initialize the network state receiver
        networkStateReceiver = new NetworkChangeReceiver();
        // set the listener to this activity
        networkStateReceiver.addListener(this);
        // attach a listener to check for changes in state
        this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkStateReceiver);

    }

    @Override
    public void networkAvailable() {

        // Only dismisses a dialog that is showing; coming back online never creates one.
        if (networkStatusDialog != null && networkStatusDialog.isShowing()) {
            networkStatusDialog.dismiss();
        }
    }

    @Override
    public void networkUnavailable() {
        showNetworkUnavailableDialog(this, getString(com.belremex.qebase.R.string.lat_long_accuracy_message_wifi_unavailable));
    }

    /**
     * Any showing dialog is dismissed first, so at most one is on screen and held in the field.
     * The builder is made on every call, but a dialog is created and shown only when offline. The
     * OK listener is empty, so tapping it just closes the dialog.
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
        NetworkStatus networkState = new NetworkStatus(context);
        if (!networkState.isOnline()) {
            builder.setMessage(message);
            networkStatusDialog = builder.create();
            networkStatusDialog.show();
        }

    }

}
