/*
 * Runs the quick-valuation part of a claim under Robolectric against a local server.
 * captureTheClaim logs in and completes the guided capture, then each test opens the condition
 * sections, captures or adds photos and goes on to the video, review and summary. build creates
 * each screen from the intent the previous screen started and records its controller, so tearDown
 * can close it. stop moves a screen that is covered or finished into a second list. Results
 * between screens are passed back by hand with receiveResult. DataService is shared across tests,
 * so setUp empties the photo and video collections, and ShadowSolidJpegCamera.color decides the
 * bytes of each photo taken, which lets a test tell one photo from another.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belremex.localserver.LocalServer;
import com.belremex.mobile.sdk.android.qephotocapture.ShadowSolidJpegCamera;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.fragment.QuickValuationFragment;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.fragment.ToggleButtonsFragment;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.ext.ImageUploadOrderComparator;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uiquickvaluation.activity.AdditionalInformationActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.AllConditionsSummaryActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsPhotoCaptureLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsRetakePhotoLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.QvPcSummaryActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * A quick-valuation claim (QE3003, its QuickVal flag on) from the end of its capture: the condition
 * sections, a section's summary with a retake, the additional photos and the menu's sign-out; the sections'
 * photos uploaded with the claim's on Submit and shown in their own card on the summary. QE2002 (its video
 * mandatory) is offered no Skip of the video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickValuationClaimTest {

    /**
     * Owned by the test and stopped last in tearDown.
     */
    private LocalServer server;
    /**
     * The shared DataService instance, read by the tests to check what each screen stored.
     */
    private DataService store;
    /**
     * started holds controllers still resumed; stopped holds those already paused and stopped.
     * tearDown gives each list only the lifecycle steps it still lacks.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final List<ActivityController<?>> stopped = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        CCCAPIAuthClientService.setSSID(null);
        SDKConfigurator.setClaimInfoResponse(null);
        SDKConfigurator.setContactInfoResponse(null);
        AppState.CLAIM_REF_ID = null;
        // Granted up front so no permission request interrupts the camera, location or audio
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // the store outlives a test: the claim's and the sections' photos and the videos start empty
        store = DataService.getInstance(RuntimeEnvironment.getApplication());
        // The claim's own photos are kept under the claim reference followed by
        // LOOKUP_IMAGE_COLLECTION_KEY.
        store.saveImageCollection("QE3003" + AppState.LOOKUP_IMAGE_COLLECTION_KEY, new ImageCollection());
        // Every section collection listed in QvDataUtil.COLLECTION_KEYS is reset to empty.
        for (String key : QvDataUtil.COLLECTION_KEYS) store.saveImageCollection(key, new ImageCollection());
        VideoCollection noVideos = new VideoCollection();
        noVideos.setVideos(new ArrayList<>());
        store.saveVideoCollection(AppState.VIDEO_COLLECTION_KEY, noVideos);
        // Tests change the colour, so it is reset to one fixed value.
        ShadowSolidJpegCamera.color = 0xFF808080;
    }

    @After
    public void tearDown() {
        // Resumed screens still need pause, stop and destroy.
        for (ActivityController<?> screen : started) screen.pause().stop().destroy();
        // Stopped screens only need destroy.
        for (ActivityController<?> screen : stopped) screen.destroy();
        started.clear();
        stopped.clear();
        ServerTestSupport.stop(server);
    }

    /** Builds the screen of the intent, checking its class. */
    private <T extends Activity> T build(Class<T> expected, Intent intent) {
        // Fails naming the expected screen when nothing was started, and fails when the intent
        // names another class.
        assertNotNull("no " + expected.getSimpleName() + " started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, and the controller is kept for
        // stop and tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        started.add(controller);
        // Runs work posted during startup, such as fragment commits, before the caller looks up
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Stops a screen that another covers or that finished, as the system does: its camera is let go. */
    private void stop(Activity screen) {
        // Screens are matched by identity. Removing from the list during the loop does not throw
        // because the method returns at once. A screen not in started is left alone.
        for (ActivityController<?> controller : started) {
            if (controller.get() == screen) {
                started.remove(controller);
                stopped.add(controller.pause().stop());
                return;
            }
        }
    }

    private <T extends Activity> T open(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // opened only once.
        return build(expected, shadowOf(from).getNextStartedActivity());
    }

    /** Logs in as QE3003, chooses the front and a classic car (no VIN), and captures every guided photo. */
    private CustomerPhotoCaptureActivity captureTheClaim() throws Exception {
        return captureTheClaim("QE3003", "Okafor");
    }

    /** As above, for the given claim (its QuickVal flag on). */
    private CustomerPhotoCaptureActivity captureTheClaim(String claim, String lastName) throws Exception {
        // The splash is built from a plain launch intent, and its next start is the login screen.
        LoginActivity login = build(LoginActivity.class, shadowOf(build(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class))).getNextStartedActivity());
        LoginTest.login(login, claim, lastName);
        POIActivity poi = open(login, POIActivity.class);
        ((VehicleDamageAreaFragment) poi.getSupportFragmentManager().findFragmentById(R.id.response_select_damage_area)).setSelected(1);
        ((ToggleButtonsFragment) poi.getSupportFragmentManager().findFragmentById(R.id.classicCarToggle)).setSelected(0);
        poi.findViewById(R.id.action_button).performClick();
        ClaimFlowTest.proceedPastOnboarding(poi);
        CustomerPhotoCaptureActivity capture = open(poi, CustomerPhotoCaptureActivity.class);
        // One capture for each photo the capture parameters ask for, so the loop follows the
        // configuration.
        for (int i = 0; i < capture.getPhotoCaptureParameters().getNumPhotos(); i++) {
            ClaimFlowTest.captureAndUse(capture);
        }
        // Continue after the last photo starts the conditions hub for a result; callers peek that
        // intent to answer it later.
        capture.findViewById(R.id.button_continue).performClick();
        return capture;
    }

    /** Captures every photo of the hub's exterior section and hands the capture's result to the hub; returns their number. */
    private int captureExterior(AllConditionsSummaryActivity hub) throws Exception {
        ((ViewGroup) hub.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.condition_sections)).getChildAt(0).performClick();
        // Carries the intent the section was started with. The same intent goes back to
        // receiveResult below, with the section's result code and no data.
        ShadowActivity.IntentForResult exterior = shadowOf(hub).getNextStartedActivityForResult();
        QvLsPhotoCaptureLandscapeActivity section = build(QvLsPhotoCaptureLandscapeActivity.class, exterior.intent);
        // The number of photos is read from the section's own parameters instead of a fixed count.
        int items = section.getPhotoCaptureParameters().getNumPhotos();
        for (int i = 0; i < items; i++) ClaimFlowTest.captureAndUse(section);
        section.findViewById(R.id.button_continue).performClick();
        // The finished section is stopped before its result reaches the hub, the order in which a
        // returning screen is handled.
        stop(section);
        shadowOf(hub).receiveResult(exterior.intent, shadowOf(section).getResultCode(), null);
        return items;
    }

    private byte[] photo(String id) {
        // The full image bytes stored for the id, used to compare photos by content.
        return store.getImageData(id).getFullImage();
    }

    /** Adds a photo of the given colour from the additional information's add cell; returns its image. */
    private byte[] addPhoto(AdditionalInformationActivity additional, int color) throws Exception {
        // The add cell is the grid's last item, so its position is count minus 1. With no photos
        // the grid holds only that cell and the position is 0.
        GridView grid = additional.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.additional_photos_grid);
        // Each added photo gets the caller's colour, so its bytes differ from the others.
        ShadowSolidJpegCamera.color = color;
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        QvLsRetakePhotoLandscapeActivity addScreen = open(additional, QvLsRetakePhotoLandscapeActivity.class);
        ClaimFlowTest.captureAndUse(addScreen);
        stop(addScreen);
        // The additional screen is paused and resumed as when the add screen closes over it. The
        // next call's count minus 1 relies on the grid then holding the new photo and the add
        // cell.
        for (ActivityController<?> screen : started) if (screen.get() == additional) screen.pause().resume();
        // The newest photo is taken to be the last in the additional collection.
        List<ImageMetadata> photos = store.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(additional)).getImages();
        return photo(photos.get(photos.size() - 1).getId());
    }

    @Test
    public void theConditionSectionsAreCapturedSummarisedRetakenAndAddedToThenTheMenuSignsOut() throws Exception {
        CustomerPhotoCaptureActivity capture = captureTheClaim();
        // peek leaves the conditions intent queued so open can still take it, and the test keeps
        // it to answer the capture later.
        Intent conditions = shadowOf(capture).peekNextStartedActivityForResult().intent;
        // The capture is covered by the hub, so it is stopped first.
        stop(capture);
        AllConditionsSummaryActivity hub = open(capture, AllConditionsSummaryActivity.class);
        // the first visit shows the quick-valuation help: three pages, Proceed on the last one only
        View help = ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("onboarding")).getView();
        View proceed = help.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.proceed_button);
        // On pages 1 and 2 Proceed is hidden, and Next moves on; after two clicks the third page
        // is showing.
        for (int page = 0; page < 2; page++) {
            assertEquals(View.GONE, proceed.getVisibility());
            help.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.next_button).performClick();
        }
        proceed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Proceed removes the help dialog.
        assertNull(hub.getSupportFragmentManager().findFragmentByTag("onboarding"));
        ViewGroup sections = hub.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.condition_sections);

        // the exterior row: its capture, then its summary listing every photo taken
        int items = captureExterior(hub);
        String key = QuickValPhotoCaptureConfigurator.getCondExtKey(hub);
        // Each exterior photo taken is stored in the exterior section's collection.
        assertEquals(items, store.getImageCollection(key).getImages().size());
        QvPcSummaryActivity summary = open(hub, QvPcSummaryActivity.class);
        ViewGroup rows = summary.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.summaryContainer);
        assertEquals(items, rows.getChildCount());
        // The last row's thumbnail is shown with no colour filter.
        assertNull(((ImageView) rows.getChildAt(items - 1).findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.image)).getColorFilter());

        // a retake from the summary replaces that photo and no other
        String retaken = ImageMetadata.generateId(key, (int) rows.getChildAt(0).getTag());
        String kept = ImageMetadata.generateId(key, (int) rows.getChildAt(1).getTag());
        byte[] before = photo(retaken);
        byte[] keptBefore = photo(kept);
        rows.getChildAt(0).performClick();
        ShadowActivity.IntentForResult retake = shadowOf(summary).getNextStartedActivityForResult();
        QvLsRetakePhotoLandscapeActivity retakeScreen = build(QvLsRetakePhotoLandscapeActivity.class, retake.intent);
        // The retake button must be pressed and the looper idled before a new capture can be
        // taken.
        retakeScreen.findViewById(R.id.button_retake_landscape).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new colour so the retaken bytes can be told from the old ones.
        ShadowSolidJpegCamera.color = 0xFF4080C0;
        ClaimFlowTest.captureAndUse(retakeScreen);
        stop(retakeScreen);
        // Unlike the section, the retake returns a result intent, which is passed on to the
        // summary.
        shadowOf(summary).receiveResult(retake.intent, shadowOf(retakeScreen).getResultCode(), shadowOf(retakeScreen).getResultIntent());
        // The retaken photo changed, the count stayed the same and the other photo kept its bytes.
        assertFalse(Arrays.equals(before, photo(retaken)));
        assertEquals(items, store.getImageCollection(key).getImages().size());
        assertTrue(Arrays.equals(keptBefore, photo(kept)));

        // the additional information's first cell adds a photo
        sections.getChildAt(4).performClick();
        AdditionalInformationActivity additional = open(hub, AdditionalInformationActivity.class);
        GridView grid = additional.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.additional_photos_grid);
        // With no additional photos, position 0 is the add cell.
        grid.performItemClick(null, 0, 0);
        QvLsRetakePhotoLandscapeActivity addScreen = open(additional, QvLsRetakePhotoLandscapeActivity.class);
        ClaimFlowTest.captureAndUse(addScreen);
        stop(addScreen);
        // Exactly one photo is now in the additional collection.
        assertEquals(1, store.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(hub)).getImages().size());

        // leaving the sections goes on to the video, as the capture of any claim does
        shadowOf(capture).receiveResult(conditions, Activity.RESULT_CANCELED, null);
        assertEquals(VideoOnboardingActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());

        // the menu's sign-out ends the session and returns to the login
        shadowOf(additional).clickMenuItem(com.belremex.sdk.android.uiquickvaluation.R.id.action_show_menu);
        // The menu's dialog appears only after the looper has run for a short time, so 200 ms are
        // idled before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.logout_ll).performClick();
        // Waits until a LoginActivity start is queued.
        ClaimFlowTest.awaitStarted(additional, next -> next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        // The claim reference in the shared environment is cleared by the sign-out.
        assertNull(ENVFactory.getInstance(additional).getSHARED_ENV().getClaimreferenceid());
        // the sections' photos went with the claim: the next claim's submit can't send them
        assertTrue(store.getImageCollection(key).getImages().isEmpty());
    }

    @Test
    public void theSectionsPhotosAreUploadedOnSubmitAndShownOnTheSummary() throws Exception {
        // the claim's guided photos and the exterior section captured, then the sections left by their back button
        CustomerPhotoCaptureActivity capture = captureTheClaim();
        Intent conditions = shadowOf(capture).peekNextStartedActivityForResult().intent;
        stop(capture);
        AllConditionsSummaryActivity hub = open(capture, AllConditionsSummaryActivity.class);
        // The help may not be showing here, so it is dismissed only when present.
        DialogFragment help = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("onboarding");
        if (help != null) help.dismiss();
        int items = captureExterior(hub);

        // three additional photos, the middle one removed (its image goes) and two more added: each keeps its own image
        ((ViewGroup) hub.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.condition_sections)).getChildAt(4).performClick();
        AdditionalInformationActivity additional = open(hub, AdditionalInformationActivity.class);
        String additionalKey = QuickValPhotoCaptureConfigurator.getAdditionalKey(hub);
        List<byte[]> kept = new ArrayList<>();
        // Three photos added in three colours; kept holds their bytes in the order they were
        // added.
        for (int color : new int[]{0xFFC04040, 0xFF40C040, 0xFF4040C0}) kept.add(addPhoto(additional, color));
        // Index 1 is the middle of the three.
        String removed = store.getImageCollection(additionalKey).getImages().get(1).getId();
        GridView grid = additional.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.additional_photos_grid);
        // A long click on position 1 removes that photo, and its stored image goes with it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        // kept is updated the same way so it stays in step with the collection.
        kept.remove(1);
        assertNull(store.getImageData(removed));
        // Two more are added, so kept and the collection each hold 4, in the same order, with
        // matching bytes.
        for (int color : new int[]{0xFFC0C040, 0xFF40C0C0}) kept.add(addPhoto(additional, color));
        List<ImageMetadata> additionalPhotos = store.getImageCollection(additionalKey).getImages();
        assertEquals(kept.size(), additionalPhotos.size());
        for (int i = 0; i < kept.size(); i++) assertTrue(Arrays.equals(kept.get(i), photo(additionalPhotos.get(i).getId())));
        // The hub's back button sets the hub's result code, which is passed on to the capture.
        hub.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.toolbar_back_button).performClick();
        shadowOf(capture).receiveResult(conditions, shadowOf(hub).getResultCode(), null);

        // the video onboarding's Skip, the review and its Submit
        Intent onboardingIntent = shadowOf(capture).peekNextStartedActivityForResult().intent;
        VideoOnboardingActivity onboarding = open(capture, VideoOnboardingActivity.class);
        // QE3003's video is not mandatory, so Skip is offered.
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.video_onboarding_skip_button).getVisibility());
        onboarding.findViewById(R.id.video_onboarding_skip_button).performClick();
        // The onboarding's result lets the capture go on to the review.
        shadowOf(capture).receiveResult(onboardingIntent, shadowOf(onboarding).getResultCode(), null);
        ReviewPhotosActivity review = open(capture, ReviewPhotosActivity.class);
        // The claim's guided photos, counted before submit.
        int claimPhotos = ClaimFlowTest.photos(review).getImages().size();
        // the server refuses the photo sent last, an exterior one stored empty: the others go, it stays pending
        String exteriorKey = QuickValPhotoCaptureConfigurator.getCondExtKey(null);
        // Rebuilds the upload order, the claim's photos plus the exterior ones sorted with
        // ImageUploadOrderComparator, so the last entry is the photo sent last.
        List<ImageMetadata> queued = new ArrayList<>(ClaimFlowTest.photos(review).getImages());
        queued.addAll(store.getImageCollection(exteriorKey).getImages());
        queued.sort(new ImageUploadOrderComparator());
        ImageMetadata refused = queued.get(queued.size() - 1);
        // The photo sent last must be one of the exterior section's for this case to hold.
        assertNotNull(store.getImageCollection(exteriorKey).getById(refused.getId()));
        ImageData data = store.getImageData(refused.getId());
        byte[] bytes = data.getFullImage();
        // Its original bytes are kept in bytes, and empty bytes are stored so the server refuses
        // that photo.
        data.setFullImage(new byte[0]);
        store.saveImageData(data);
        review.findViewById(R.id.review_photos_submit_button).performClick();
        ServerTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // All but the refused photo arrive: with, say, 8 claim photos and 6 exterior ones, 8 + 6 -
        // 1 + 4 additional = 17.
        assertEquals(claimPhotos + items - 1 + kept.size(), server.getPhotoCount("QE3003"));
        // The bytes are restored before the error dialog is closed, so the next Submit can send
        // the photo.
        data.setFullImage(bytes);
        store.saveImageData(data);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the next Submit sends it, then the summary
        review.findViewById(R.id.review_photos_submit_button).performClick();
        // The looper is advanced 100 ms on each poll so delayed main-thread work runs while
        // waiting for the review to finish.
        ServerTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return review.isFinishing();
        });
        // With the refused photo now sent, the count includes every photo: 18 in the example
        // above.
        assertEquals(claimPhotos + items + kept.size(), server.getPhotoCount("QE3003"));
        // Every exterior photo is marked as uploaded.
        for (ImageMetadata photo : store.getImageCollection(exteriorKey).getImages()) {
            assertTrue(photo.isUploaded());
        }

        // the summary's quick-valuation cards: the exterior's photos and the additional ones (the empty sections give none)
        SummaryActivity summary = open(review, SummaryActivity.class);
        QuickValuationFragment card = (QuickValuationFragment) summary.getSupportFragmentManager().findFragmentById(R.id.summary_qv_container);
        ViewGroup cards = card.getView().findViewById(R.id.qv_photo_container);
        // Two cards: the exterior section first, then the additional photos.
        assertEquals(2, cards.getChildCount());
        assertEquals(items, ((GridView) cards.getChildAt(0).findViewById(R.id.summary_photo_grid_qv_photo)).getAdapter().getCount());
        assertEquals(kept.size(), ((GridView) cards.getChildAt(1).findViewById(R.id.summary_photo_grid_qv_photo)).getAdapter().getCount());
        // the estimate card's figures are this claim's own
        ServerTestSupport.await(() -> summary.findViewById(R.id.summary_cost_of_repair_value) != null);
        assertEquals("$4,120.00", ((TextView) summary.findViewById(R.id.summary_cost_of_repair_value)).getText().toString());
        assertEquals("$1,000.00", ((TextView) summary.findViewById(R.id.summary_deductible_value)).getText().toString());
        // its HeatMaps is N: no heatmap control
        assertEquals(View.GONE, summary.findViewById(R.id.summary_heatmaps_button).getVisibility());
        // the appraiser asks this claim for no media: no requested-media card
        assertNull(summary.getFragmentManager().findFragmentById(R.id.summary_request_media_container));
    }

    @Test
    public void aClaimWhoseVideoIsMandatoryIsNotOfferedToSkipIt() throws Exception {
        // QE2002's VideoMandatory is on: leaving its sections, the onboarding offers recording alone
        CustomerPhotoCaptureActivity capture = captureTheClaim("QE2002", "Nguyen");
        Intent conditions = shadowOf(capture).peekNextStartedActivityForResult().intent;
        stop(capture);
        AllConditionsSummaryActivity hub = open(capture, AllConditionsSummaryActivity.class);
        // Leaves the sections by the back button without capturing anything, and passes the hub's
        // result to the capture.
        hub.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.toolbar_back_button).performClick();
        shadowOf(capture).receiveResult(conditions, shadowOf(hub).getResultCode(), null);
        VideoOnboardingActivity onboarding = open(capture, VideoOnboardingActivity.class);
        // Skip is hidden, and recording is the only action left visible.
        assertEquals(View.GONE, onboarding.findViewById(R.id.video_onboarding_skip_button).getVisibility());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.video_onboarding_record_button).getVisibility());
    }
}
