/*
 * Lets the user start or skip the damage video and reports the choice and the permission state to
 * the caller through a result code.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.sdk.android.common.activity.LogSupportActivity;

/**
 * Explains the damage video before recording. Record answers RESULT_CAPTURE when the camera,
 * location (and, where audio is mandatory, microphone) permissions are granted, else
 * RESULT_PERMISSIONS; Skip, offered only when the video is not mandatory, answers RESULT_REVIEW.
 */
public class VideoOnboardingActivity extends LogSupportActivity {

    /**
     * Result codes the caller compares against to choose capture, review or a permission request.
     */
    public static final int RESULT_CAPTURE = 6;
    public static final int RESULT_REVIEW = 7;
    public static final int RESULT_PERMISSIONS = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_onboarding);
        findViewById(R.id.video_onboarding_record_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera and location are always needed; the microphone only counts when audio is
                // mandatory, so with audio optional a denied microphone still gives
                // RESULT_CAPTURE, and with it mandatory the same state gives RESULT_PERMISSIONS.
                boolean granted = granted(Manifest.permission.CAMERA) && granted(Manifest.permission.ACCESS_FINE_LOCATION)
                        && (!ConfigLookup.videoAudioMandatory(VideoOnboardingActivity.this) || granted(Manifest.permission.RECORD_AUDIO));
                // Permissions are only checked, never asked for here; the caller handles
                // RESULT_PERMISSIONS.
                setResult(granted ? RESULT_CAPTURE : RESULT_PERMISSIONS);
                finish();
            }
        });
        View skip = findViewById(R.id.video_onboarding_skip_button);
        // A mandatory video removes Skip from the layout, so RESULT_REVIEW can't be returned then.
        skip.setVisibility(ConfigLookup.videoMandatory(this) ? View.GONE : View.VISIBLE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_REVIEW);
                finish();
            }
        });
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
