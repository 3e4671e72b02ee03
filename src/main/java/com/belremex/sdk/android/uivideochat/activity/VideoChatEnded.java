/*
 * Final screen after a video chat. It sets the toolbar title, shows a thank-you message naming the
 * insurance company passed in the intent, logs the calling activity on each resume, and swallows
 * back presses while shouldAllowBack is false.
 */
package com.belremex.sdk.android.uivideochat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.uivideochat.R;

public class VideoChatEnded extends AppCompatActivity {
    private boolean shouldAllowBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_ended);
        TextView unavailableText = findViewById(R.id.unavailableText);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final TextView toolbarTitleTextview = toolbar.findViewById(R.id.txtHeader);
        toolbarTitleTextview.setText(getString(R.string.activity_title_video_chat_prompt));
        toolbarTitleTextview.setTextColor(Color.parseColor("#FFFFFF"));
        // getSupportActionBar returns the toolbar set just above; hiding its default title leaves
        // txtHeader as the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        String content = generateUnavailableText();
        unavailableText.setText(content);
    }

    private String generateUnavailableText() {
        // The message is built by string concatenation, so a missing insuranceCompany extra
        // produces the text "...video chat with null. A representative...".
        String insuranceCompany = getIntent().getStringExtra("insuranceCompany");
        return "Thank you for completing your video chat with "
                + insuranceCompany
                + ". A representative will be in contact with you.";
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("VideoChatEnded", "onPause called.");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read from the intent on every resume and used only for this log line.
        String callingActivity = getIntent().getStringExtra("callingActivity");
        Log.i("VideoChatEnded", "The calling activity is: " + callingActivity);

    }

    //Back presses are ignored unless shouldAllowBack is set
    @Override
    public void onBackPressed() {
        if(shouldAllowBack){
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
