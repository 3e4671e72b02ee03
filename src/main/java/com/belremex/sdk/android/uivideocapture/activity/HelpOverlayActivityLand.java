/*
 * Shows a full-screen landscape help overlay, choosing one of two layouts from the
 * guided_video_overlay boolean resource. In the guided layout, a bundled help clip plays on a
 * loop. When VideoCaptureUtils reports the first-time flag, the proceed button stays disabled
 * until the clip first completes; at that point the flag is saved and the button is enabled. The
 * other layout only shows a static description. closeHelpOverlayActivityLand finishes the
 * activity.
 */
package com.belremex.sdk.android.uivideocapture.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uivideocapture.R;
import com.belremex.sdk.android.uivideocapture.VideoCaptureUtils;

public class HelpOverlayActivityLand extends LogSupportActivity {

    private static final String TAG = "HelpOverlayActivityLand";
    private TextView overlayDescriptionTextView;
    private TextView listOfVideoCaptureProcedures1;
    private VideoView videoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(getResources().getBoolean(R.bool.guided_video_overlay)){
            setContentView(R.layout.activity_help_overlay_land_new);
            setTitle("");

            if(VideoCaptureUtils.getFirstTimeVideoFlag(HelpOverlayActivityLand.this)) {
                // Proceed stays disabled until onCompletion below enables it, so the clip has to
                // play through to the end once.
                findViewById(R.id.video_help_overlay_proceed_button).setEnabled(false);
                findViewById(R.id.video_help_overlay_proceed_button).setContentDescription("After watching the short clip, you will be able to proceed to video capture");
            }

            listOfVideoCaptureProcedures1 = findViewById(R.id.listOfVideoCaptureProcedures1);
            listOfVideoCaptureProcedures1.setContentDescription("List of 3 items " + getResources().getString(R.string.video_help_new_button_1));
            videoView = findViewById(R.id.help_animation_video);
            // An android.resource URI built from the package name and the raw resource id lets
            // VideoView play the clip packaged inside the app.
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video_help_overlay));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    VideoCaptureUtils.saveFirstTimeFlag(HelpOverlayActivityLand.this);
                    findViewById(R.id.video_help_overlay_proceed_button).setEnabled(true);
                    findViewById(R.id.video_help_overlay_proceed_button).setContentDescription("Proceed Enabled");

                    // Rewinding and restarting makes the clip loop, and each later completion
                    // calls this callback again, so the save and enable steps repeat.
                    videoView.seekTo(0);
                    videoView.start();
                }
            });

        }else {
            setContentView(R.layout.activity_help_overlay_land);

            overlayDescriptionTextView = findViewById(R.id.overlayDescriptionTextView);
            overlayDescriptionTextView.setContentDescription("List of 3 items " + getResources().getString(R.string.video_overlay_text));
        }
    }

    /**
     * The View parameter gives this method the signature Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void closeHelpOverlayActivityLand(View view) {
        finish();
    }
}
