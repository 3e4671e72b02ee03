/*
 * Shows a screen saying the video chat cannot take place, using the same toolbar title as the
 * prompt screen. Each time it resumes, it logs the saved video chat URL and posts an error
 * analytics event. It finishes as soon as it stops, so leaving it removes it from the back stack.
 */
package com.belremex.sdk.android.uivideochat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.uivideochat.R;
import com.belremex.sdk.android.uivideochat.utility.Utility;

public class VideoChatUnavailableActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_unavailable);

        // Dynamic Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mToolBarTxtHeader = toolbar.findViewById(R.id.txtHeader);
        mToolBarTxtHeader.setText(getString(R.string.activity_title_video_chat_prompt));
        mToolBarTxtHeader.setTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("VideoChatUnavailable", "Do we have the sightCallURL?" + Utility.getSavedDeepLinkVideoChatUrl(this));

        AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT.getDesc() + "_" + AnalyticsEventType.ERROR.getDesc(),
                AnalyticsEventType.NULL.getDesc());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the screen is never returned to through Back; the user lands on
        // the activity beneath, such as the prompt screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
