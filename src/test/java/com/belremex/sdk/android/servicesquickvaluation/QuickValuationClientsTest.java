/*
 * Drives the salvor assignment, video upload and STP vehicle clients against the local server and
 * checks the status and first error code that each failure carries. Setup starts the server, takes
 * the shared environment and clears the static session. Tests that need a session first sign in
 * with the staff user and password logon. Failure keeps status at 0 until onFailure runs, so a
 * non-zero status is the condition each await waits for. The video test puts a collection in
 * DataService and then checks the callback reports, the server's count and the flags saved in the
 * store.
 */
package com.belremex.sdk.android.servicesquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.belremex.localserver.LocalServer;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.salvor.OptionSubmitValueSalvor;
import com.belremex.sdk.android.domain.salvor.SubmitOptionResponse;
import com.belremex.sdk.android.domain.stp.PartAPI;
import com.belremex.sdk.android.domain.stp.ProcessResponse;
import com.belremex.sdk.android.domain.stp.StpParts;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SalvorAssignmentsRequest;
import com.belremex.sdk.android.services.rest.response.SalvageAssignmentResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the salvor, video and STP vehicle clients fail: no session, unknown yard or assignment, a
 * video file that is gone, parts for a claim outside the STP flow.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickValuationClientsTest {

    /**
     * Robolectric's Application, used for the factory, the data store and the upload manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    /**
     * Taken once per test from the singleton factory after the server's URL property is set.
     */
    private ENV env;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        env = ENVFactory.getInstance(app).getSHARED_ENV();
        CCCAPIAuthClientService.setSSID(null);
    }

    @After
    public void tearDown() {
        ServerTestSupport.stop(server);
    }

    /**
     * ServerTestSupport.signIn waits for the callback and fails the test unless the logon reports
     * success.
     */
    private void signIn() throws Exception {
        ServerTestSupport.signIn(done -> new CCCAPIAuthClientService(env).staffLogonUserPass("staff.appraiser@example.com", "Demo-Pass-1", done));
    }

    /** Records the failure of a call that must fail. */
    private static class Failure<T> extends BaseCCCAPIRequestCallback<T> {
        /**
         * Stays 0 until onFailure runs.
         */
        int status;
        String code;

        @Override
        public TypeReference<T> getSuccessTypeReference() {
            // The anonymous TypeReference only names the type variable; it is never used to read a
            // body here because any success fails the test.
            return new TypeReference<T>() { };
        }

        @Override
        public void onSuccess(T response) {
            // Any successful response fails the test.
            fail("expected a failure");
        }

        @Override
        public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error) {
            status = statusCode;
            // Expects the failure to carry an error body with a first error; a body-less failure
            // would throw here instead.
            code = restErrorResponse.getFirstError().getCode();
        }
    }

    @Test
    public void salvorCallsNeedASessionAndAKnownYardOrAssignment() throws Exception {
        SalvorAssignmentClient client = new SalvorAssignmentClient(env);
        SalvorAssignmentsRequest request = new SalvorAssignmentsRequest();
        request.setYardNumber(4242L);
        // Without a session the client throws before any request is sent, rather than reporting
        // through the callback.
        try {
            client.getAssignments(request, new Failure<SalvageAssignmentResponse>());
            fail("no session");
        } catch (Exception expected) {
            // the session header is required before anything is sent
        }

        // Same request after signing in, so the server now answers for a yard number it is
        // expected not to know.
        signIn();
        Failure<SalvageAssignmentResponse> yard = new Failure<>();
        client.getAssignments(request, yard);
        ServerTestSupport.await(() -> yard.status != 0);
        assertEquals(404, yard.status);
        assertEquals("SLV-404", yard.code);

        // Submits options for assignment 1, which the server is expected to refuse with SLV-405.
        OptionSubmitValueSalvor options = new OptionSubmitValueSalvor();
        options.setAssignmentId(1L);
        options.setOptions(Arrays.asList("AUT"));
        Failure<SubmitOptionResponse> save = new Failure<>();
        client.submitOptions(options, save);
        ServerTestSupport.await(() -> save.status != 0);
        assertEquals("SLV-405", save.code);
    }

    @Test
    public void videosAreUploadedInTurnUntilOneFails() throws Exception {
        signIn();
        // The temporary file exists and holds a few bytes, so the first upload has a real file to
        // send.
        File recorded = File.createTempFile("walkaround", ".mp4");
        Files.write(recorded.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoCollection collection = new VideoCollection();
        List<VideoItem> videos = new ArrayList<>();
        // The second item reuses that path with a ".gone" suffix, a file that is never created, so
        // its upload must fail.
        for (String path : new String[]{recorded.getPath(), recorded.getPath() + ".gone"}) {
            VideoItem video = new VideoItem();
            video.setTitle(new File(path).getName());
            video.setVideoPath(path);
            video.setLastModified(1000);
            videos.add(video);
        }
        collection.setVideos(videos);
        DataService store = DataService.getInstance(app);
        // The manager reads the pending videos from the store under this same key.
        store.saveVideoCollection("QE1001_VIDEOS", collection);

        final List<Object> reports = new ArrayList<>();
        // The status and message of each upload arrive through this callback; each report appends
        // the video path and the number still pending.
        new QvVideoUploadManagerService(store, app).uploadPendingVideos("QE1001_VIDEOS", "QE1001", "QEDEMO", new QvOnUploadPendingVideosCallback() {
            @Override
            public void onSuccess(VideoItem video, int pending) {
                reports.addAll(Arrays.asList(video.getVideoPath(), pending));
            }

            @Override
            public void onFailure(VideoItem video, String message, int pending) {
                reports.addAll(Arrays.asList(video == null ? null : video.getVideoPath(), pending));
            }
        });
        // Four entries means both videos have been reported: two entries per callback.
        ServerTestSupport.await(() -> reports.size() == 4);

        // The existing file goes first and succeeds with one video left.
        assertEquals(Arrays.<Object>asList(recorded.getPath(), 1), reports.subList(0, 2));
        // The second report ends with 0 pending; its path entry is not checked.
        assertEquals(0, reports.get(3));
        // The server received exactly one video for the claim.
        assertEquals(1, server.getVideoCount("QE1001"));
        List<VideoItem> saved = store.getVideoCollection("QE1001_VIDEOS").getVideos();
        // Only the video that was sent is marked uploaded in the saved collection.
        assertTrue(saved.get(0).isUploaded());
        assertTrue(!saved.get(1).isUploaded());
    }

    @Test
    public void partsOfAClaimOutsideTheStpFlowAreRefused() throws Exception {
        // No sign-in here; the server is expected to refuse parts for this claim with 409 and
        // STP-409.
        Failure<ProcessResponse> process = new Failure<>();
        new StpVehicleClient(env).postVehicleParts(new StpParts("QE2002", "QEDEMO",
                new ArrayList<>(Arrays.asList(new PartAPI(1303, "REPAIR", 1.5, "LEFT")))), process);
        ServerTestSupport.await(() -> process.status != 0);
        assertEquals(409, process.status);
        assertEquals("STP-409", process.code);
    }
}
