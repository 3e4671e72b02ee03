/*
 * One recording at a time is held in four fields shared by startRecording, stopRecording and
 * release: the camera, the recorder, the output file and the start time. A non-null recorder means
 * a recording is running, so the single button starts or stops depending on it, and onPause stops
 * a running recording before the activity leaves the foreground. Stopping measures the duration,
 * releases the hardware, checks that the file has content, builds a VideoItem with a thumbnail and
 * appends it to the stored video collection; only then is onVideoSaved called. Any failure on the
 * way shows an error popup and leaves the activity open.
 */
package com.belremex.sdk.android.uivideocapture.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uivideocapture.R;
import com.belremex.sdk.android.uivideocapture.VideoCaptureUtils;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Records a damage video with the device camera and MediaRecorder (Record, then Stop), keeps it in
 * the store's video collection and hands it to {@link #onVideoSaved(VideoItem)}. In preview mode
 * (INTENT_PREVIEW_MODE with the item under captured_video_intent) it plays a stored video instead.
 * Recording opens HelpOverlayActivityLand first until its clip has been watched through.
 */
public class VideoCaptureLandscapeActivity extends LogSupportActivity {

    public static final String INTENT_PREVIEW_MODE = "INTENT_PREVIEW_MODE";
    public static final String CAPTURED_VIDEO_INTENT = "captured_video_intent";
    public static final String INTENT_AUDIO_OPTIONAL = "INTENT_AUDIO_OPTIONAL";
    private static final String TAG = "VideoCapture";

    private Camera camera;
    private MediaRecorder recorder;
    private File output;
    /**
     * Wall-clock milliseconds at recorder.start(); a recording started at 1000 and stopped at 6500
     * is stored with duration 5500.
     */
    private long startedAt;
    private Button recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_capture_landscape);
        recordButton = (Button) findViewById(R.id.video_record_button);
        VideoView playback = (VideoView) findViewById(R.id.video_playback);
        if (getIntent().getBooleanExtra(INTENT_PREVIEW_MODE, false)) {
            // Preview mode needs a VideoItem under CAPTURED_VIDEO_INTENT; the camera surface and
            // record button are hidden, and the stored file starts playing at once.
            VideoItem item = (VideoItem) getIntent().getSerializableExtra(CAPTURED_VIDEO_INTENT);
            findViewById(R.id.video_preview).setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            playback.setVisibility(View.VISIBLE);
            playback.setVideoURI(Uri.fromFile(new File(item.getVideoPath())));
            playback.start();
        } else {
            // The help clip opens over the recorder until it has been watched through once.
            if (savedInstanceState == null && VideoCaptureUtils.getFirstTimeVideoFlag(this)) {
                startActivity(new Intent(this, HelpOverlayActivityLand.class));
            }
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recorder == null) startRecording();
                    else stopRecording();
                }
            });
        }
        findViewById(R.id.video_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startRecording() {
        try {
            File dir = new File(getFilesDir(), "videos");
            dir.mkdirs();
            // The millisecond timestamp gives each recording its own file, and the name later
            // doubles as the VideoItem id.
            output = new File(dir, "damage_video_" + System.currentTimeMillis() + ".mp4");
            camera = Camera.open();
            // The camera must be unlocked before MediaRecorder.setCamera so that the recorder can
            // drive it.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // Both audio checks read the same extra, so the audio source and encoder are set
            // together or not at all; with the extra set, the file is video only.
            if (!getIntent().getBooleanExtra(INTENT_AUDIO_OPTIONAL, false)) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // MediaRecorder requires this order: sources, then output format, then encoders,
            // output file and preview surface, then prepare and start.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (!getIntent().getBooleanExtra(INTENT_AUDIO_OPTIONAL, false)) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOutputFile(output.getAbsolutePath());
            recorder.setPreviewDisplay(((SurfaceView) findViewById(R.id.video_preview)).getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            startedAt = System.currentTimeMillis();
            recordButton.setText(R.string.video_capture_stop);
        } catch (Exception e) {
            log.e(TAG, "startRecording: ", e);
            // Releases whatever was opened before the failure, so recorder is null again and the
            // button still reads Record and starts a new attempt.
            release();
            MessageHelper.showPopupError(this, e);
        }
    }

    private void stopRecording() {
        try {
            // stop() throws when no valid data was captured, for example when it is pressed right
            // after start; the file is then deleted, so the existence check below reports the
            // failure.
            recorder.stop();
        } catch (RuntimeException e) {
            log.e(TAG, "stopRecording: ", e);
            output.delete();
        }
        // Measured before release() so that releasing the hardware is not counted in the duration.
        long duration = System.currentTimeMillis() - startedAt;
        release();
        recordButton.setText(R.string.video_capture_record);
        if (!output.exists() || output.length() == 0) {
            MessageHelper.showPopupError(this, new IllegalStateException("No video was recorded."));
            return;
        }
        VideoItem item = new VideoItem();
        item.setId(output.getName());
        item.setType(VIDEO_TYPE.DAMAGE_VIDEO);
        item.setVideoPath(output.getAbsolutePath());
        item.setVideoDuration(duration);
        item.setVideoSize(output.length());
        item.setLastModified(System.currentTimeMillis());
        item.setThumbImage(thumbnail(output));
        try {
            DataService dataService = DataService.getInstance(this);
            String key = QELocalStorageCapturedPhotoService.VIDEO_COLLECTION_KEY;
            // Appends to the collection already stored under the shared key, or starts a new one;
            // a collection whose video list is null gets an empty list first.
            VideoCollection collection = dataService.videoCollectionExists(key) ? dataService.getVideoCollection(key) : new VideoCollection();
            if (collection.getVideos() == null) collection.setVideos(new ArrayList<VideoItem>());
            collection.getVideos().add(item);
            dataService.saveVideoCollection(key, collection);
        } catch (Exception e) {
            // When storing fails, the item is not handed back, and the activity stays open.
            MessageHelper.showPopupError(this, e);
            return;
        }
        onVideoSaved(item);
    }

    /** A frame of the video as JPEG; a plain dark tile when no frame can be read. */
    private static byte[] thumbnail(File video) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF303030);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80 keeps the stored thumbnail small.
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** The recorded video is stored: hand it back to the caller. */
    protected void onVideoSaved(VideoItem item) {
        // Protected so that a subclass can route the stored item elsewhere; by default it returns
        // RESULT_OK with the item and closes the screen.
        setResult(RESULT_OK, new Intent().putExtra(CAPTURED_VIDEO_INTENT, item));
        finish();
    }

    private void release() {
        // Recorder before camera, each null-checked, so this can run after a start that failed
        // part way or after a stop that threw.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen mid-recording goes through the normal stop path, which stores the
        // video and, on success, finishes the activity.
        if (recorder != null) stopRecording();
        super.onPause();
    }
}
