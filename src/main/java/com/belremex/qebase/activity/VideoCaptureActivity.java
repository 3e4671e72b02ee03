package com.belremex.qebase.activity;

import android.content.Intent;

import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;

/**
 * The claim's damage-video recorder. Started from capture with START_REVIEW_ACTIVITY, it goes on to
 * the review once the video is stored; otherwise it returns the video to its caller.
 */
public class VideoCaptureActivity extends VideoCaptureLandscapeActivity {

    public static final String START_REVIEW_ACTIVITY = "START_REVIEW_ACTIVITY";

    @Override
    protected void onVideoSaved(VideoItem item) {
        if (getIntent().getBooleanExtra(START_REVIEW_ACTIVITY, false)) {
            Intent review = new Intent(getApplicationContext(), ReviewPhotosActivity.class);
            review.putExtra("isToRefresh", "VehicleFragment");
            startActivity(review);
            finish();
        } else {
            super.onVideoSaved(item);
        }
    }
}
