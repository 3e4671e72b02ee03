package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import com.belremex.localserver.LocalServer;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.fragment.QuickValuationFragment;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.fragment.ToggleButtonsFragment;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.uiquickvaluation.activity.AllConditionsSummaryActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsPhotoCaptureLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;

/**
 * A quick-valuation claim (QE3003) from its capture and condition sections through the review's Submit to its
 * summary, where the sections' photos, uploaded with the claim's, are shown in their own card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickValuationSummaryTest {

    private LocalServer server;
    private DataService store;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        CCCAPIAuthClientService.setSSID(null);
        SDKConfigurator.setClaimInfoResponse(null);
        SDKConfigurator.setContactInfoResponse(null);
        AppState.CLAIM_REF_ID = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // the store outlives a test: the claim's and the sections' photos and the videos start empty
        store = DataService.getInstance(RuntimeEnvironment.getApplication());
        for (String key : new String[] {"QE3003" + AppState.LOOKUP_IMAGE_COLLECTION_KEY, QuickValPhotoCaptureConfigurator.getCondExtKey(null),
                QuickValPhotoCaptureConfigurator.getCondPassSideKey(null), QuickValPhotoCaptureConfigurator.getCondDrSideKey(null),
                QuickValPhotoCaptureConfigurator.getCondIntKey(null), QuickValPhotoCaptureConfigurator.getAdditionalKey(null)}) {
            store.saveImageCollection(key, new ImageCollection());
        }
        VideoCollection noVideos = new VideoCollection();
        noVideos.setVideos(new ArrayList<>());
        store.saveVideoCollection(AppState.VIDEO_COLLECTION_KEY, noVideos);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : started) screen.pause().stop().destroy();
        started.clear();
        ServerTestSupport.stop(server);
    }

    /** Builds the screen of the intent, checking its class. */
    private <T extends Activity> T build(Class<T> expected, Intent intent) {
        assertNotNull("no " + expected.getSimpleName() + " started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private <T extends Activity> T open(Activity from, Class<T> expected) {
        return build(expected, shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void theSectionsPhotosAreUploadedOnSubmitAndShownOnTheSummary() throws Exception {
        // the login as QE3003, the front and a classic car (no VIN), every guided photo
        LoginActivity login = build(LoginActivity.class, shadowOf(build(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class))).getNextStartedActivity());
        LoginTest.login(login, "QE3003", "Okafor");
        POIActivity poi = open(login, POIActivity.class);
        ((VehicleDamageAreaFragment) poi.getSupportFragmentManager().findFragmentById(R.id.response_select_damage_area)).setSelected(1);
        ((ToggleButtonsFragment) poi.getSupportFragmentManager().findFragmentById(R.id.classicCarToggle)).setSelected(0);
        poi.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) poi.getSupportFragmentManager().findFragmentByTag("onboarding")).getView()
                .findViewById(R.id.proceed_button).performClick();
        CustomerPhotoCaptureActivity capture = open(poi, CustomerPhotoCaptureActivity.class);
        for (int i = 0; i < capture.getPhotoCaptureParameters().getNumPhotos(); i++) ClaimFlowTest.captureAndUse(capture);
        capture.findViewById(R.id.button_continue).performClick();

        // the exterior section captured, then the sections left by their back button
        Intent conditions = shadowOf(capture).peekNextStartedActivityForResult().intent;
        AllConditionsSummaryActivity hub = open(capture, AllConditionsSummaryActivity.class);
        DialogFragment help = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("onboarding");
        if (help != null) help.dismiss();
        ((ViewGroup) hub.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.condition_sections)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult exterior = shadowOf(hub).getNextStartedActivityForResult();
        QvLsPhotoCaptureLandscapeActivity section = build(QvLsPhotoCaptureLandscapeActivity.class, exterior.intent);
        int items = section.getPhotoCaptureParameters().getNumPhotos();
        for (int i = 0; i < items; i++) ClaimFlowTest.captureAndUse(section);
        section.findViewById(R.id.button_continue).performClick();
        shadowOf(hub).receiveResult(exterior.intent, shadowOf(section).getResultCode(), null);
        hub.findViewById(com.belremex.sdk.android.uiquickvaluation.R.id.toolbar_back_button).performClick();
        shadowOf(capture).receiveResult(conditions, shadowOf(hub).getResultCode(), null);

        // the video onboarding's Skip, the review and its Submit
        Intent onboardingIntent = shadowOf(capture).peekNextStartedActivityForResult().intent;
        VideoOnboardingActivity onboarding = open(capture, VideoOnboardingActivity.class);
        onboarding.findViewById(R.id.video_onboarding_skip_button).performClick();
        shadowOf(capture).receiveResult(onboardingIntent, shadowOf(onboarding).getResultCode(), null);
        ReviewPhotosActivity review = open(capture, ReviewPhotosActivity.class);
        int claimPhotos = ClaimFlowTest.photos(review).getImages().size();
        review.findViewById(R.id.review_photos_submit_button).performClick();
        ServerTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return review.isFinishing();
        });
        assertEquals(claimPhotos + items, server.getPhotoCount("QE3003"));
        for (ImageMetadata photo : store.getImageCollection(QuickValPhotoCaptureConfigurator.getCondExtKey(null)).getImages()) {
            assertTrue(photo.isUploaded());
        }

        // the summary's quick-valuation card: the exterior's photos (the empty sections give no card)
        SummaryActivity summary = open(review, SummaryActivity.class);
        QuickValuationFragment card = (QuickValuationFragment) summary.getSupportFragmentManager().findFragmentById(R.id.summary_qv_container);
        ViewGroup cards = card.getView().findViewById(R.id.qv_photo_container);
        assertEquals(1, cards.getChildCount());
        assertEquals(items, ((GridView) cards.getChildAt(0).findViewById(R.id.summary_photo_grid_qv_photo)).getAdapter().getCount());
    }
}
