package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.VideoView;

import com.belremex.localserver.LocalServer;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.fragment.ReviewVideosActivityFragment;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The damage video of a claim: recorded from the video onboarding, listed in the review, uploaded on Submit and
 * played back from the summary, against the local server. The claim flow's setup and helpers are ClaimFlowTest's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoClaimTest {

    private final ClaimFlowTest flow = new ClaimFlowTest();

    @Before
    public void setUp() throws Exception {
        flow.startServer();
        // the store outlives a test: the claim's videos start empty
        DataService.getInstance(RuntimeEnvironment.getApplication())
                .saveVideoCollection(AppState.VIDEO_COLLECTION_KEY, new VideoCollection());
    }

    /** Closes every screen the flow opened and stops its server. */
    @After
    public void tearDown() {
        flow.stopServer();
    }

    /** The local server the flow's setup started. */
    private static LocalServer server() throws Exception {
        Field field = ClaimFlowTest.class.getDeclaredField("server");
        field.setAccessible(true);
        return (LocalServer) field.get(null);
    }

    @Test
    public void aRecordedVideoIsListedUploadedOnSubmitAndPlayedFromTheSummary() throws Exception {
        ReviewPhotosActivity review = ClaimFlowTest.toReview(true);
        ReviewVideosActivityFragment videos = (ReviewVideosActivityFragment) review.getSupportFragmentManager()
                .findFragmentById(R.id.review_damage_videos);
        VideoItem recorded = (VideoItem) ((GridView) videos.getView()).getAdapter().getItem(0);
        assertEquals(VIDEO_TYPE.DAMAGE_VIDEO, recorded.getType());
        assertTrue(new File(recorded.getVideoPath()).length() > 0);

        review.findViewById(R.id.review_photos_submit_button).performClick();
        ServerTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return review.isFinishing();
        });
        assertEquals(1, server().getVideoCount("QE1001"));
        SummaryActivity summary = ClaimFlowTest.next(review, SummaryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        GridView uploaded = summary.findViewById(R.id.summary_video_view);
        assertEquals(recorded.getVideoPath(), ((VideoItem) uploaded.getAdapter().getItem(0)).getVideoPath());
        ClaimFlowTest.tap(uploaded, 0);
        VideoCaptureLandscapeActivity preview = ClaimFlowTest.open(summary, VideoCaptureLandscapeActivity.class);
        ShadowVideoView playback = shadowOf((VideoView) preview.findViewById(R.id.video_playback));
        assertEquals(Uri.fromFile(new File(recorded.getVideoPath())).toString(), playback.getVideoURIString());
        assertEquals(ShadowVideoView.START, playback.getCurrentVideoState());
    }
}
