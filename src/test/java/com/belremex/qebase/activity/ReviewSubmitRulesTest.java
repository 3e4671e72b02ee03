/*
 * Drives the review screen's Submit against the local server that ClaimFlowTest starts, then reads
 * back what that server stored for claim QE1001. One test blanks a photo's bytes so the server
 * refuses it. One test removes the network. One test flags the claim for high-resolution capture
 * and checks the order and pixel sizes of every upload. The server is started in setUp, before any
 * ClaimFlowTest navigation runs. It is stopped in tearDown, which also resets the process-wide
 * capture resolution so later tests start from the default.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.belremex.localserver.LocalServer;
import com.belremex.qebase.R;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.ext.ImageUploadOrderComparator;
import com.belremex.sdk.android.services.rest.ServerTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the review's Submit rests on: a refused photo stays pending for the next Submit, and the
 * high-resolution claim sends the small copies before the photos as taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewSubmitRulesTest {

    /**
     * Used only to start and stop the server; the navigation helpers called below are static
     * members of ClaimFlowTest.
     */
    private final ClaimFlowTest flow = new ClaimFlowTest();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        flow.startServer();
        // The server is held in a private static field of ClaimFlowTest, so it is read by
        // reflection; get(null) below works only because the field is static.
        java.lang.reflect.Field started = ClaimFlowTest.class.getDeclaredField("server");
        started.setAccessible(true);
        server = (LocalServer) started.get(null);
    }

    @After
    public void tearDown() {
        flow.stopServer();
        // the high-resolution controller switches the capture to high resolution for the process
        SDKConfigurator.setRuntimePhotoCaptureImageResolution(null);
    }

    @Test
    public void aRefusedPhotoStaysPendingTheUserIsToldAndTheNextSubmitSendsIt() throws Exception {
        ReviewPhotosActivity review = ClaimFlowTest.toReview();
        DataService store = DataService.getInstance(review);
        List<ImageMetadata> photos = ClaimFlowTest.photos(review).getImages();
        // the server refuses an upload without image bytes: the photo sent last is stored empty
        ImageMetadata refused = Collections.max(photos, new ImageUploadOrderComparator());
        ImageData data = store.getImageData(refused.getId());
        // The original bytes are kept so the same photo can be restored before the second Submit.
        byte[] bytes = data.getFullImage();
        data.setFullImage(new byte[0]);
        store.saveImageData(data);

        View submit = review.findViewById(R.id.review_photos_submit_button);
        submit.performClick();
        // The upload runs off the click, so the test polls until the error dialog appears rather
        // than checking at once.
        ServerTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The refused upload is reported with the same message as a missing connection.
        assertEquals(review.getString(R.string.internet_connection_unavailable), shadowOf(error).getMessage().toString());
        assertEquals(photos.size() - 1, server.getPhotoCount("QE1001"));
        for (ImageMetadata photo : ClaimFlowTest.photos(review).getImages()) {
            // For each photo, uploaded must be true exactly when it is not the refused one; the
            // photo's name labels any failing case.
            assertEquals(photo.getName(), !photo.getId().equals(refused.getId()), photo.isUploaded());
        }
        // The screen stays open with Submit shown and enabled, so the user can send the pending
        // photo again.
        assertFalse(review.isFinishing());
        assertTrue(submit.isEnabled() && submit.getVisibility() == View.VISIBLE);

        data.setFullImage(bytes);
        store.saveImageData(data);
        // The bytes are saved back before the dialog is dismissed and Submit is pressed again, so
        // the retry sends a real image.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClaimFlowTest.submit(review);
        // The server's count rises by one, to the full number of photos.
        assertEquals(photos.size(), server.getPhotoCount("QE1001"));
        assertTrue(ClaimFlowTest.photos(review).getById(refused.getId()).isUploaded());
    }

    @Test
    public void aSubmitWithoutNetworkTellsTheUserAndLeavesNoProgressShowing() throws Exception {
        ReviewPhotosActivity review = ClaimFlowTest.toReview();
        ConnectivityManager connectivity = (ConnectivityManager) review.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check sees no connection before anything
        // is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        review.findViewById(R.id.review_photos_submit_button).performClick();
        // Runs the main looper's queued work so the dialogs the click posted are shown before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(review.getString(R.string.internet_connection_unavailable), shadowOf(error).getMessage().toString());
        // The progress dialog is recognised by its horizontal progress view; no showing dialog may
        // still contain it.
        assertFalse("the progress dialog is gone", ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && dialog.findViewById(R.id.video_upload_horizontal_progress) != null));
        assertEquals(0, server.getPhotoCount("QE1001"));
    }

    @Test
    public void aHighResolutionClaimSendsTheSmallCopiesFirstThenThePhotosAsTaken() throws Exception {
        VehicleLocationAddressActivity address = ClaimFlowTest.toVehicleAddress();
        // the claim's flag as the login keeps it (the local server's QE1001 has it off)
        address.getSharedPreferences(address.getString(R.string.shared_pref_key), 0).edit()
                .putString("HighResolutionPhotoCaptureQE1001", "Y").commit();
        shadowOf(Looper.getMainLooper()).idle();
        address.findViewById(R.id.continue_button).performClick();
        CustomerPhotoCaptureActivity capture = ClaimFlowTest.open(address, CustomerPhotoCaptureActivity.class);
        // Takes and accepts as many photos as the capture parameters ask for.
        for (int i = 0; i < capture.getPhotoCaptureParameters().getNumPhotos(); i++) {
            ClaimFlowTest.captureAndUse(capture);
        }
        capture.findViewById(R.id.button_continue).performClick();
        // The intent is kept because Robolectric does not route a result back between activities
        // on its own. It is delivered to the capture screen by hand once onboarding is skipped.
        Intent onboardingIntent = shadowOf(capture).peekNextStartedActivityForResult().intent;
        VideoOnboardingActivity onboarding = ClaimFlowTest.next(capture, VideoOnboardingActivity.class);
        onboarding.findViewById(R.id.video_onboarding_skip_button).performClick();
        shadowOf(capture).receiveResult(onboardingIntent, shadowOf(onboarding).getResultCode(), null);
        ReviewPhotosActivity review = ClaimFlowTest.open(capture, ReviewPhotosActivity.class);

        // the server is to get every photo as a 800x600 copy, then again as taken (but the VIN, odometer and additional ones)
        DataService store = DataService.getInstance(review);
        List<ImageMetadata> photos = ClaimFlowTest.photos(review).getImages();
        // The first photos.size() uploads are expected as 800x600 copies, one per photo.
        List<String> expected = new ArrayList<>(Collections.nCopies(photos.size(), "800x600"));
        for (ImageMetadata photo : photos) {
            if (!EnumSet.of(IMAGE_TYPE.VIN, IMAGE_TYPE.INFORMATION, IMAGE_TYPE.ADDITIONAL).contains(photo.getType())) {
                // One full-size entry is added per remaining photo, in list order, with its size
                // read from the stored full image.
                expected.add(size(store.getImageData(photo.getId()).getFullImage()));
            }
        }
        // If a full-size photo were itself 800x600, the order check below could not tell the
        // copies from the originals.
        assertFalse(expected.subList(photos.size(), expected.size()).contains("800x600"));

        review.findViewById(R.id.review_photos_submit_button).performClick();
        ServerTestSupport.await(() -> {
            // Each poll advances the main looper by 100 ms, so delayed posted work runs. The wait
            // ends on success, when the screen finishes, or on failure, when a dialog appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return review.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        assertTrue("submit failed", review.isFinishing());
        List<String> sent = new ArrayList<>();
        // Comparing the lists checks the order of uploads as well as their sizes, in the order
        // getPhotos returns them.
        for (byte[] photo : server.getPhotos("QE1001")) sent.add(size(photo));
        assertEquals(expected, sent);
        for (ImageMetadata photo : ClaimFlowTest.photos(review).getImages()) assertTrue(photo.getName(), photo.isUploaded());
    }

    /** The image's width x height. */
    private static String size(byte[] jpeg) {
        // inJustDecodeBounds makes decodeByteArray read only the header and fill outWidth and
        // outHeight without building a bitmap. For example, a 4000 by 3000 JPEG gives "4000x3000".
        // Bytes that cannot be decoded leave the width at -1.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }
}
