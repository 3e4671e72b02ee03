package com.belremex.qebase.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;

/**
 * An activity used to request the app permissions for video conferencing.
 */
public class VideoChatSettingsActivity extends LogSupportActivity {

    /**
     * Any of these may be null if the layout lacks the view. The icon methods then leave it alone.
     */
    private ImageView cameraIcon;
    private ImageView locationIcon;
    private ImageView micIcon;

    private Button settingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_settings);
        Utility.setStatusBarColor(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = toolbar.findViewById(R.id.txtHeader);
        title.setText(R.string.video_chat_permissions_title);

        // Find the icons
        cameraIcon = findViewById(R.id.permissionCameraIcon);
        locationIcon = findViewById(R.id.locationPermissionIcon);
        micIcon = findViewById(R.id.micPermissionIcon);

        // Init the settings button
        settingsButton = findViewById(R.id.acceptButton);
        // Opens the system app settings. The result is not read here; onResume rechecks the
        // permissions when the user returns.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send the user to the app settings screen and verify when they come back
                com.belremex.qebase.helper.Utility.launchSettingsScreen(VideoChatSettingsActivity.this);
            }
        });
    }

    /**
     * Permissions are rechecked on every resume because the user may change them in system
     * settings while away. The first check also runs here, since onResume follows onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Verify the permissions and disable or enable icons based on settings
        verifyPermissionsAndUpdateIcons();
    }

    /**
     * Closes the screen if camera, location and microphone permissions are all granted;
     * otherwise updates the icons to show which are granted.
     */
    protected void verifyPermissionsAndUpdateIcons() {
        boolean isCameraPermissionEnabled = com.belremex.qebase.helper.Utility.isCameraPermissionEnabled(this);
        boolean isLocationPermissionEnabled = com.belremex.qebase.helper.Utility.isLocationPermissionEnabled(this);
        boolean isMicrophonePermissionEnabled = com.belremex.qebase.helper.Utility.isMicrophonePermissionEnabled(this);

        // All three must be granted to close. If any one is missing, every icon is refreshed so
        // granted and denied ones show side by side.
        if (isCameraPermissionEnabled && isLocationPermissionEnabled && isMicrophonePermissionEnabled) {
            finish();
        } else {
            cameraIconEnable(isCameraPermissionEnabled);
            locationIconEnable(isLocationPermissionEnabled);
            micIconEnable(isMicrophonePermissionEnabled);
        }
    }

    /**
     * modifies the camera icon, passing in true or false flips the colors accordingly
     * @param isEnabled denotes if the drawable is enabled or not
     */
    protected void cameraIconEnable(boolean isEnabled) {
        // The drawable is reloaded on each call, so repeated resumes always reflect the latest
        // state.
        if (cameraIcon != null) {
            Drawable c;
            if (isEnabled) {
                c = getResources().getDrawable(R.drawable.placeholder_droid_granted);
                cameraIcon.setImageDrawable(c);
            } else {
                c = getResources().getDrawable(R.drawable.placeholder_droid_denied);
                cameraIcon.setImageDrawable(c);
            }
        }
    }

    /**
     * modifies the location icon, passing in true or false flips the colors accordingly
     * @param isEnabled denotes if the drawable is enabled or not
     */
    protected void locationIconEnable(boolean isEnabled) {
        if (locationIcon != null) {
            Drawable c;
            if (isEnabled) {
                c = getResources().getDrawable(R.drawable.placeholder_droid_granted);
                locationIcon.setImageDrawable(c);
            } else {
                c = getResources().getDrawable(R.drawable.placeholder_droid_denied);
                locationIcon.setImageDrawable(c);
            }
        }
    }

    /**
     * modifies the mic icon, passing in true or false flips the colors accordingly
     * @param isEnabled denotes if the drawable is enabled or not
     */
    protected void micIconEnable(boolean isEnabled) {
        if (micIcon != null) {
            Drawable c;
            if (isEnabled) {
                c = getResources().getDrawable(R.drawable.placeholder_droid_granted);
                micIcon.setImageDrawable(c);
            } else {
                c = getResources().getDrawable(R.drawable.placeholder_droid_denied);
                micIcon.setImageDrawable(c);
            }
        }
    }
}
