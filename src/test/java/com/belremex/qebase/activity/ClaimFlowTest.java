/*
 * Drives the claim flow through the app's screens under Robolectric, against a local server that
 * is started before each test and stopped after it. Helper methods chain, each reaching one screen
 * from the one before: login and point of impact, VIN, confirmed trim, vehicle address, guided
 * capture, video onboarding, review and summary. Each test starts from the furthest helper it
 * needs. Every screen is built with an ActivityController from the intent the previous screen
 * started and is kept in the shared started list, so it can be destroyed when the test ends.
 * Asynchronous work is waited for with ServerTestSupport.await, often idling the main looper
 * inside the condition, and results are checked both in the views and on the server.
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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.belremex.localserver.LocalServer;
import com.belremex.qebase.R;
import com.belremex.qebase.SharedVehicleAddressViewmodel;
import com.belremex.qebase.data.RetakeImageitem;
import com.belremex.qebase.adapter.RetakeIssuePhotoGridAdapter;
import com.belremex.qebase.helper.EstimatePdfUtil;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.fragment.RequestMediaCardFragment;
import com.belremex.qebase.fragment.ReviewPhotosActivityFragment;
import com.belremex.qebase.fragment.ReviewVideosActivityFragment;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.uivideocapture.activity.HelpOverlayActivityLand;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.developer.servicesclaimcontact.ClaimContactService;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.upload.StatusClientService;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.dto.PotentialVehicleMatchesNew;
import com.belremex.sdk.android.dto.SelectedVehicleInfoNew;
import com.belremex.sdk.android.vindecoding.PreVinScanActivity;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.ui.appraisersearch_ap.AppraiserDetailActivity;
import com.belremex.sdk.android.ui.appraisersearch_ap.AppraiserListActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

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
import org.robolectric.shadows.ShadowVideoView;

/**
 * The claim flow from the login on, screen by screen, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClaimFlowTest {

    private static LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = ServerTestSupport.start();
        // These static values outlive a test in the same process, so each is cleared: every test
        // then begins with no session, claim info, contact info, claim reference, issue photos or
        // requested video.
        CCCAPIAuthClientService.setSSID(null);
        SDKConfigurator.setClaimInfoResponse(null);
        SDKConfigurator.setContactInfoResponse(null);
        AppState.CLAIM_REF_ID = null;
        AppState.issuePhotoList = new java.util.HashMap<>();
        AppState.requestedVideo = null;
        // the store outlives a test: the claim's photos and videos start empty, its estimate not yet acted on
        DataService store = DataService.getInstance(RuntimeEnvironment.getApplication());
        // An empty collection under the claim's key replaces whatever an earlier test captured, so
        // photo counts start from zero.
        store.saveImageCollection("QE1001" + AppState.LOOKUP_IMAGE_COLLECTION_KEY, new ImageCollection());
        VideoCollection noVideos = new VideoCollection();
        noVideos.setVideos(new ArrayList<>());
        store.saveVideoCollection(AppState.VIDEO_COLLECTION_KEY, noVideos);
        for (String key : new String[] {"PAYMENT_REQUEST_DATE", "CLAIM_CANCELLED_DATE", AppState.LOOKUP_ESTIMATE_PDF_KEY}) {
            store.getPersistenceService().delete("QE1001" + key);
        }
        // FileProvider keeps its roots for the process, and each test has its own files folder
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is made accessible before get(null) reads the static map and
        // clear() empties it.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Granting camera, location and audio up front lets the capture, address and recording
        // screens find them granted instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServer() {
        // Each controller goes through pause, stop and destroy, the order the lifecycle allows.
        // The list is static, so it is cleared before the next test adds to it.
        for (ActivityController<?> screen : started) screen.pause().stop().destroy();
        started.clear();
        // The server is stopped last, after the screens that could still call it are gone.
        ServerTestSupport.stop(server);
    }

    /** The screens a test opened, closed after it so that they leave the event buses and grid registries. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Closes the screens that finished, as the device does once they are left (their event-bus subscribers go). */
    static void closeFinished() {
        // An explicit iterator allows finished screens to be removed during the loop, which a
        // for-each would break with a ConcurrentModificationException. Screens removed here are
        // not destroyed a second time by stopServer.
        for (java.util.Iterator<ActivityController<?>> it = started.iterator(); it.hasNext(); ) {
            ActivityController<?> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /**
     * Like next, but it idles the main looper after setup, so work the new screen posts while
     * starting has run before the test reads it.
     */
    static <T extends Activity> T open(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the oldest intent off the queue, so successive calls walk
        // the screens in the order they were started; null means the screen started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, bringing the screen to the
        // foreground the way a device would.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Takes a picture with the capture button, waits for the Use button and uses it. */
    public static void captureAndUse(Activity screen) throws InterruptedException {
        View buttons = screen.findViewById(R.id.retake_use_container);
        // Hiding the buttons first makes the wait below depend on this capture alone. After an
        // earlier Use they could still be visible, and the wait would pass before the picture was
        // taken.
        buttons.setVisibility(View.INVISIBLE);
        screen.findViewById(R.id.button_capture).performClick();
        ServerTestSupport.await(() -> buttons.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.button_use_landscape).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the login through the guided capture (every item used) and the video onboarding's Skip to the review. */
    static ReviewPhotosActivity toReview() throws Exception {
        return toReview(false);
    }

    /** As above; with record, the onboarding's Record opens the recorder, which records a video and opens the review. */
    static ReviewPhotosActivity toReview(boolean record) throws Exception {
        VehicleLocationAddressActivity address = toVehicleAddress();
        shadowOf(Looper.getMainLooper()).idle();
        address.findViewById(R.id.continue_button).performClick();
        CustomerPhotoCaptureActivity capture = open(address, CustomerPhotoCaptureActivity.class);
        // One capture and Use for each item the capture screen's parameters count, so every guided
        // item is used.
        for (int i = 0; i < capture.getPhotoCaptureParameters().getNumPhotos(); i++) {
            captureAndUse(capture);
        }
        capture.findViewById(R.id.button_continue).performClick();
        // The intent the capture started for a result is kept here, because next() then takes the
        // started intent off the queue and receiveResult needs this one to hand the onboarding's
        // answer back.
        Intent onboardingIntent = shadowOf(capture).peekNextStartedActivityForResult().intent;
        VideoOnboardingActivity onboarding = next(capture, VideoOnboardingActivity.class);
        onboarding.findViewById(record ? R.id.video_onboarding_record_button : R.id.video_onboarding_skip_button).performClick();
        // Robolectric does not pass results between separately built screens, so the onboarding's
        // result code is delivered to the capture by hand. The capture then starts either the
        // review or the recorder, as the open calls below expect.
        shadowOf(capture).receiveResult(onboardingIntent, shadowOf(onboarding).getResultCode(), null);
        if (!record) return open(capture, ReviewPhotosActivity.class);
        VideoCaptureActivity recorder = open(capture, VideoCaptureActivity.class);
        // the help clip comes first; its Proceed opens once the clip has played through
        HelpOverlayActivityLand help = open(recorder, HelpOverlayActivityLand.class);
        // Proceed starts disabled; the test ends the clip by firing its completion listener
        // directly, with no player.
        View proceed = help.findViewById(R.id.video_help_overlay_proceed_button);
        assertFalse(proceed.isEnabled());
        shadowOf((VideoView) help.findViewById(R.id.help_animation_video)).getOnCompletionListener().onCompletion(null);
        assertTrue(proceed.isEnabled());
        proceed.performClick();
        assertTrue(help.isFinishing());
        // The button is pressed twice, once to start recording and once to stop it, after which
        // the recorder starts the review.
        recorder.findViewById(R.id.video_record_button).performClick();
        recorder.findViewById(R.id.video_record_button).performClick();
        return open(recorder, ReviewPhotosActivity.class);
    }

    /**
     * Waits for a started screen that wanted holds for, passing over those started before it (the started screens are
     * the app's: the capture's overlays too).
     */
    static Intent awaitStarted(Activity from, Predicate<Intent> wanted) throws InterruptedException {
        // A one-element array carries the found intent out of the lambda, because locals captured
        // by a lambda must be effectively final.
        Intent[] found = new Intent[1];
        ServerTestSupport.await(() -> {
            // Each started intent is taken off the queue and tested. Those that do not match are
            // dropped, and draining stops at the first match so later intents stay queued. The
            // poll repeats until a match appears.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (wanted.test(next)) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the grid's item at the position. */
    static void tap(GridView grid, int position) {
        // A fresh item view is built from the adapter and passed as the clicked view, and the
        // position also serves as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static ImageCollection photos(Activity screen) throws Exception {
        DataService store = DataService.getInstance(screen);
        // The collection's key is itself read from the store, then the collection under it. Both
        // are read fresh on every call, so counts reflect everything saved since.
        return store.getImageCollection(store.getForType("quick.estimate.image.collection", String.class));
    }

    @Test
    public void everyCapturedPhotoIsStoredAndReviewedAndARetakeReplacesOne() throws Exception {
        ReviewPhotosActivity review = toReview();
        // The review grid must hold exactly one tile per stored photo.
        int count = photos(review).getImages().size();
        ReviewPhotosActivityFragment grid = (ReviewPhotosActivityFragment) review.getSupportFragmentManager()
                .findFragmentByTag(review.getString(R.string.fragment_tag_vehicle_photos));
        assertEquals(count, grid.getAdapter().getData().size());

        // Tapping the second tile opens the retake of that photo; its id and timestamp are read
        // now so they can be compared after the retake.
        tap((GridView) grid.getView(), 1);
        String id = photos(review).getImages().get(1).getId();
        long before = photos(review).getById(id).getLastModified();
        LocalStorageRetakePhotoActivity retake = open(review, LocalStorageRetakePhotoActivity.class);
        retake.findViewById(R.id.button_retake_landscape).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        captureAndUse(retake);
        assertEquals(Activity.RESULT_OK, shadowOf(retake).getResultCode());
        // The count is unchanged but lastModified is later, so the retake replaced the photo in
        // place instead of adding one.
        assertEquals(count, photos(review).getImages().size());
        assertTrue(photos(review).getById(id).getLastModified() > before);
    }

    /** Follows the screen the given one started, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Logs in as QE1001 and chooses the front as the point of impact, no secondary one. */
    static POIActivity loginAndChoosePoi() throws Exception {
        POIActivity poi = loginAndChoosePoiToOnboarding();
        proceedPastOnboarding(poi);
        return poi;
    }

    /** As loginAndChoosePoi, up to the onboarding dialog the choice opens. */
    static POIActivity loginAndChoosePoiToOnboarding() throws Exception {
        LoginActivity login = LoginTest.launchToLogin();
        LoginTest.login(login, "QE1001", "Rivera");
        POIActivity poi = next(login, POIActivity.class);
        VehicleDamageAreaFragment wheel = (VehicleDamageAreaFragment) poi.getSupportFragmentManager()
                .findFragmentById(R.id.response_select_damage_area);
        // Position 1 on the damage wheel is later found saved as point of impact 1 and reported by
        // the server as the primary point of impact.
        wheel.setSelected(1);
        poi.findViewById(R.id.action_button).performClick();
        // The Skip button is looked up by tag in the whole window, which declines a secondary
        // point of impact and opens the onboarding dialog.
        poi.getWindow().getDecorView().findViewWithTag("skipButton").performClick();
        return poi;
    }

    /** Pages through the POI screen's onboarding dialog to its Proceed, shown on the last page only. */
    static void proceedPastOnboarding(POIActivity poi) {
        // Idling first lets the dialog fragment commit, so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment onboarding = (DialogFragment) poi.getSupportFragmentManager().findFragmentByTag("onboarding");
        assertNotNull(onboarding);
        View proceed = onboarding.getView().findViewById(R.id.proceed_button);
        // Proceed is hidden on the first page and shown after one Next, so the onboarding must
        // have exactly two pages for these asserts to hold.
        assertEquals(View.GONE, proceed.getVisibility());
        onboarding.getView().findViewById(R.id.next_button).performClick();
        assertEquals(View.VISIBLE, proceed.getVisibility());
        proceed.performClick();
    }

    /**
     * anInvalidVinGivesItsDialog uses this value with only its last character changed, and the
     * server answers that variant as invalid.
     */
    static final String VIN = "1HGCM82633A004352";

    /** The VIN screen opens the scanner; a typed VIN comes back from it and is decoded by the server. */
    static ScanVINActivity typeVin(ScanVINActivity scan, String vin) throws Exception {
        // The scanner itself never runs: its manual-entry result, carrying the VIN as an extra, is
        // delivered as if the user had typed it there.
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        assertEquals(PreVinScanActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(scan).receiveResult(scanner, PreVinScanActivity.RESULT_MANUAL,
                new Intent().putExtra(PreVinScanActivity.EXTRA_VIN_VALUE, vin));
        return scan;
    }

    /** From the login to the confirm screen with the server's matches for the VIN. */
    static ConfirmVehicleActivityNew toConfirmVehicle() throws Exception {
        ScanVINActivity scan = typeVin(next(loginAndChoosePoi(), ScanVINActivity.class), VIN);
        // The server's decoding answers asynchronously; the VIN screen finishes once it has the
        // matches and has started the confirm screen.
        ServerTestSupport.await(scan::isFinishing);
        return next(scan, ConfirmVehicleActivityNew.class);
    }

    @Test
    public void loginLeadsToThePoiWhichIsSavedBeforeTheVinScreen() throws Exception {
        // A classic car chosen earlier in the session must not stay on for a modern one.
        Utility.setPreferenceKeyBoolean(RuntimeEnvironment.getApplication(), "IS_CLASSIC_CAR", true);
        POIActivity poi = loginAndChoosePoi();
        next(poi, ScanVINActivity.class);
        // The wheel choice is saved as point of impact 1 before the VIN screen opens.
        assertEquals(Integer.valueOf(1), QeDataUtil.getSavedPoi(DataService.getInstance(poi)));
        // The read defaults to true, so a removed key would also fail this assert: the flow must
        // have stored false.
        assertFalse(Utility.getPreferenceKeyBoolean(poi, "IS_CLASSIC_CAR", true));
    }

    @Test
    public void theOnboardingsProceedStillLeadsOnAfterTheScreenIsRecreated() throws Exception {
        loginAndChoosePoiToOnboarding();
        // The last controller started is the POI screen. recreate replaces its activity with a new
        // instance whose restored dialog must still work, which is why that instance is taken from
        // screen.get().
        ActivityController<?> screen = started.get(started.size() - 1);
        screen.recreate();
        proceedPastOnboarding((POIActivity) screen.get());
        next(screen.get(), ScanVINActivity.class);
    }

    @Test
    public void aTypedVinReachesTheConfirmScreenWithTheServersMatches() throws Exception {
        ConfirmVehicleActivityNew confirm = toConfirmVehicle();
        PotentialVehicleMatchesNew matches = (PotentialVehicleMatchesNew) confirm.getIntent().getSerializableExtra("potential_matches");
        // The first of the server's matches carries the typed VIN, and the origin extra marks the
        // VIN as entered by hand.
        assertEquals(VIN, ((SelectedVehicleInfoNew) matches.getInfos().get(0)).getVin());
        assertEquals("intent_from_enter_vin_manual", confirm.getIntent().getStringExtra("intent_from_activity"));
    }

    @Test
    public void anInvalidVinGivesItsDialog() throws Exception {
        ScanVINActivity scan = typeVin(next(loginAndChoosePoi(), ScanVINActivity.class), "1HGCM82633A004353");
        // The rejection arrives asynchronously, so the test waits for any dialog and then checks
        // by title that it is the invalid-VIN one.
        ServerTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(scan.getString(R.string.dialog_title_invalid_vin),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** From the login to the vehicle address screen, with the first trim confirmed. */
    static VehicleLocationAddressActivity toVehicleAddress() throws Exception {
        return next(confirmFirstTrim(), VehicleLocationAddressActivity.class);
    }

    /** From the login to the confirm screen, whose first trim is confirmed. */
    static ConfirmVehicleActivityNew confirmFirstTrim() throws Exception {
        ConfirmVehicleActivityNew confirm = toConfirmVehicle();
        ListView trims = confirm.findViewById(R.id.vehicleModelListView);
        // Clicking the first row selects its trim; Confirm then starts the address screen that
        // toVehicleAddress opens.
        trims.performItemClick(trims.getChildAt(0), 0, 0);
        confirm.findViewById(R.id.confirm_vehicle_button).performClick();
        return confirm;
    }

    @Test
    public void aConfirmedTrimLeadsToTheClaimsAddressAndOnToCapture() throws Exception {
        VehicleLocationAddressActivity address = toVehicleAddress();
        shadowOf(Looper.getMainLooper()).idle();
        // The street shown must equal the first address line of the claim info the configurator
        // holds after login.
        String street = SDKConfigurator.getClaimInfoResponse().getClaimInfo().getVehicleAddress().getAddressLine1();
        assertEquals(street, ((TextView) address.findViewById(R.id.address_text)).getText().toString());
        // the claim's complete address is looked up and found
        TextView verified = address.findViewById(R.id.addr_verify_text);
        // The looper is idled inside each poll, so the lookup's posted results reach the view
        // between checks.
        ServerTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return verified.getText().toString().equals(address.getString(R.string.verified_address));
        });
        address.findViewById(R.id.continue_button).performClick();
        open(address, CustomerPhotoCaptureActivity.class);
        // After Continue, the claim's address is saved in the store and marked verified.
        assertEquals(street, QeDataUtil.getVehicleAddress(DataService.getInstance(address)).getAddressLine());
        assertTrue(QeDataUtil.getVehicleAddress(DataService.getInstance(address)).isVerified());
    }

    @Test
    public void theClaimsAddressCanBeConfirmedOnlyOnceItsLookupHasFinished() throws Exception {
        // The controller is built without setup, so the observer below is attached before any
        // lifecycle step runs; its intent is the one the confirm screen started.
        ActivityController<VehicleLocationAddressActivity> screen = Robolectric.buildActivity(
                VehicleLocationAddressActivity.class, shadowOf(confirmFirstTrim()).getNextStartedActivity());
        started.add(screen);
        // The provider is scoped to the activity, so it returns the model instance kept for that
        // activity.
        SharedVehicleAddressViewmodel model = new ViewModelProvider(screen.get()).get(SharedVehicleAddressViewmodel.class);
        // whether the address was verified each time Continue came on
        List<Boolean> verifiedWhenOffered = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every change is seen, including those made
        // during setup.
        model.getSelected().observeForever(on -> {
            if (on) verifiedWhenOffered.add(model.getSelectedAddress().isVerified());
        });
        screen.setup();
        // A single entry that is true means Continue was offered once during setup, and only after
        // the address was verified.
        assertEquals(List.of(true), verifiedWhenOffered);
    }

    /** Submits the review and waits for the summary to be opened. */
    static SummaryActivity submit(ReviewPhotosActivity review) throws Exception {
        int stored = photos(review).getImages().size();
        review.findViewById(R.id.review_photos_submit_button).performClick();
        // Upload is asynchronous: first the server must hold at least as many photos as were
        // stored, then the review must finish.
        ServerTestSupport.await(() -> server.getPhotoCount("QE1001") >= stored);
        ServerTestSupport.await(() -> {
            // Advancing 100 ms of looper time per poll runs work the review posts with a delay, up
            // to its finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return review.isFinishing();
        });
        return next(review, SummaryActivity.class);
    }

    /** The claim as the server holds it now. */
    static ClaimInfoResponse claimOnServer(Activity screen) throws Exception {
        // Filled in by the callback; the await below polls until the answer arrives.
        ClaimInfoResponse[] answer = new ClaimInfoResponse[1];
        new ClaimContactService(ENVFactory.getInstance(screen).getSHARED_ENV()).getClaimInfo(new BaseCCCAPIRequestCallback<ClaimInfoResponse>() {
            @Override
            public TypeReference<ClaimInfoResponse> getSuccessTypeReference() {
                // An anonymous TypeReference subclass keeps the generic type at run time, so
                // Jackson can deserialize into it.
                return new TypeReference<ClaimInfoResponse>() {};
            }

            @Override
            public void onSuccess(ClaimInfoResponse result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                // Any failure fails the test, naming the status code.
                throw new AssertionError("claim info: " + statusCode);
            }
        });
        ServerTestSupport.await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void submitUploadsEveryPhotoSavesTheClaimDetailsAndOpensTheSummary() throws Exception {
        ReviewPhotosActivity review = toReview();
        int stored = photos(review).getImages().size();
        submit(review);
        // Exactly the stored count reached the server, each local photo is marked uploaded, and
        // the claim on the server carries the point of impact chosen on the wheel.
        assertEquals(stored, server.getPhotoCount("QE1001"));
        for (ImageMetadata photo : photos(review).getImages()) assertTrue(photo.isUploaded());
        assertEquals(Integer.valueOf(1), claimOnServer(review).getClaimInfo().getAssignmentData().getPrimaryPointOfImpact());
    }

    /** The claim's state as the server answers it now. */
    static StatusResponse.QESTATUS_CODE statusOnServer(Activity screen) throws Exception {
        StatusResponse[] answer = new StatusResponse[1];
        new StatusClientService(ENVFactory.getInstance(screen).getSHARED_ENV()).getStatus(new BaseCCCAPIRequestCallback<StatusResponse>() {
            @Override
            public TypeReference<StatusResponse> getSuccessTypeReference() {
                return new TypeReference<StatusResponse>() {};
            }

            @Override
            public void onSuccess(StatusResponse result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                throw new AssertionError("status: " + statusCode);
            }
        });
        ServerTestSupport.await(() -> answer[0] != null);
        // Only the status code of the response is returned.
        return answer[0].getStatusCode();
    }

    /** From the login to the summary of the submitted claim, its estimate card shown. */
    static SummaryActivity toSummary() throws Exception {
        SummaryActivity summary = submit(toReview());
        // The summary builds its estimate card after opening; the payment button existing is the
        // sign that the card is ready.
        ServerTestSupport.await(() -> summary.findViewById(R.id.summary_request_payment_button) != null);
        return summary;
    }

    /** Answers Yes to the confirmation the action asks for. */
    static void confirm(View action) {
        action.performClick();
        // Idling lets the confirmation dialog show; the latest dialog is taken to be the one this
        // click opened.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theSummaryShowsTheServersEstimateAndPaymentIsRequested() throws Exception {
        SummaryActivity summary = toSummary();
        // The status line contains a reference made of a fixed prefix and the claim id.
        assertTrue(((TextView) summary.findViewById(R.id.summary_status_text)).getText().toString().contains("TVR-QE1001-"));
        // the card shows the claim's figures as the server sent them, dated when the estimate became ready
        assertEquals("$2,845.60", ((TextView) summary.findViewById(R.id.summary_cost_of_repair_value)).getText().toString());
        assertEquals("$500.00", ((TextView) summary.findViewById(R.id.summary_deductible_value)).getText().toString());
        // The title must begin with today's month and day, formatted in the default locale.
        assertTrue(((TextView) summary.findViewById(R.id.summary_estimate_title)).getText().toString()
                .startsWith(new java.text.SimpleDateFormat("MMM dd").format(new java.util.Date())));

        confirm(summary.findViewById(R.id.summary_request_payment_button));
        // The container may not exist until the answer arrives, so the poll checks both that it
        // exists and that it is visible.
        ServerTestSupport.await(() -> summary.findViewById(R.id.payment_requested_container) != null
                && summary.findViewById(R.id.payment_requested_container).getVisibility() == View.VISIBLE);
        assertEquals(StatusResponse.QESTATUS_CODE.PAYMENT_REQUESTED, statusOnServer(summary));
        // Once payment is requested, the card's instructions are hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.estimate_card_instructions).getVisibility());
    }

    @Test
    public void cancellingTheClaimChangesItOnTheServer() throws Exception {
        SummaryActivity summary = toSummary();
        confirm(summary.findViewById(R.id.summary_cancel_claim_button));
        ServerTestSupport.await(() -> summary.findViewById(R.id.claim_cancelled_container) != null
                && summary.findViewById(R.id.claim_cancelled_container).getVisibility() == View.VISIBLE);
        // The server now reports the claim as cancelled.
        assertEquals(StatusResponse.QESTATUS_CODE.CLAIM_CANCELLED, statusOnServer(summary));
    }

    @Test
    public void theEstimateOpensAsThePdfTheServerBuilt() throws Exception {
        SummaryActivity summary = toSummary();
        summary.findViewById(R.id.estimate_figure_ll).performClick();
        // awaitStarted passes over the other screens the summary started before the viewer.
        Intent viewer = awaitStarted(summary, next -> Intent.ACTION_VIEW.equals(next.getAction()));
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.belremex.quickest.pdfAuthority", viewer.getData().getAuthority());
        byte[] pdf = java.nio.file.Files.readAllBytes(new File(EstimatePdfUtil.getEstimatePdfFileName(summary)).toPath());
        // The file at the path the PDF helper names must start with the four bytes %PDF, the
        // header every PDF file begins with.
        assertEquals("%PDF", new String(pdf, 0, 4, java.nio.charset.StandardCharsets.US_ASCII));
    }

    @Test
    public void theEstimateIsSharedAsThePdfTheServerBuilt() throws Exception {
        SummaryActivity summary = toSummary();
        summary.findViewById(R.id.share_button_image).performClick();
        Intent chooser = awaitStarted(summary, next -> Intent.ACTION_CHOOSER.equals(next.getAction()));
        // The chooser wraps the real send intent in EXTRA_INTENT; the first stream of that intent
        // is checked as the PDF's URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Uri pdf = (Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.belremex.quickest.pdfAuthority", pdf.getAuthority());
    }

    @Test
    public void aRepairFacilityFoundFromTheSummaryIsSelectedOnTheServer() throws Exception {
        SummaryActivity summary = toSummary();
        summary.findViewById(R.id.summary_find_rf_button).performClick();
        // Peeked before open takes the started intent, because the list's result must later be
        // delivered against it.
        Intent toList = shadowOf(summary).peekNextStartedActivityForResult().intent;
        AppraiserListActivity list = open(summary, AppraiserListActivity.class);
        ListView appraisers = list.findViewById(com.belremex.sdk.android.ui.appraisersearch_ap.R.id.appraiser_list);
        // The list loads from the server asynchronously, so it is clicked only once it has at
        // least one row.
        ServerTestSupport.await(() -> appraisers.getCount() > 0);
        appraisers.performItemClick(null, 0, 0);
        Intent toDetail = shadowOf(list).peekNextStartedActivityForResult().intent;
        AppraiserDetailActivity detail = open(list, AppraiserDetailActivity.class);
        // The detail screen's select button sets the result that carries the chosen facility.
        detail.findViewById(com.belremex.sdk.android.ui.appraisersearch_ap.R.id.appraiser_select_button).performClick();
        // Results are passed back by hand, detail to list and then list to summary, in the order
        // the screens would close.
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(summary).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The selection reaches the server asynchronously, so the test polls the appraiser
        // recorded for the claim.
        ServerTestSupport.await(() -> "RF101".equals(server.getSelectedAppraiser("QE1001")));
    }

    @Test
    public void theHeatmapsPageThroughTheDamagePhotosSentAndDoneOpensOnTheLast() throws Exception {
        SummaryActivity summary = toSummary();
        View control = summary.findViewById(R.id.summary_heatmaps_button);
        // The heatmaps control is only shown once the summary knows of them, so its visibility is
        // awaited.
        ServerTestSupport.await(() -> control.getVisibility() == View.VISIBLE);
        AppState.viewedAllHeatmaps = true;
        control.performClick();
        HeatmapDetailActivity heatmaps = open(summary, HeatmapDetailActivity.class);
        androidx.viewpager.widget.ViewPager pages = heatmaps.findViewById(R.id.heatmap_pager);
        TextView header = heatmaps.findViewById(R.id.txtHeader);
        // one page for each of the two damage photos sent, headed with its name; Done once the last has been seen
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("Damage - Close-up", header.getText().toString());
        // Done stays disabled on the first page and is enabled once the second and last page is
        // shown.
        assertFalse(heatmaps.findViewById(R.id.done_button).isEnabled());
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Damage - Wide", header.getText().toString());
        assertTrue(heatmaps.findViewById(R.id.done_button).isEnabled());
    }

    @Test
    public void aSubmittedPhotoOpensInTheViewerWhichPagesThroughThem() throws Exception {
        SummaryActivity summary = toSummary();
        GridView photos = summary.findViewById(R.id.summary_photo_view);
        tap(photos, 1);
        ImageCollectionViewActivity viewer = open(summary, ImageCollectionViewActivity.class);
        TextView counter = viewer.findViewById(R.id.photo_counter);
        // The counter is one-based: tapping position 1 shows 2 of the grid's count, and paging to
        // item 2 shows 3.
        assertEquals(viewer.getString(R.string.image_collection_counter, 2, photos.getCount()), counter.getText().toString());
        ((androidx.viewpager.widget.ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals(viewer.getString(R.string.image_collection_counter, 3, photos.getCount()), counter.getText().toString());
    }

    @Test
    public void twoRecordedVideosAreListedSentByOneSubmitPlayedFromTheSummaryAndDroppedAtSignOut() throws Exception {
        ReviewPhotosActivity review = toReview(true);
        ReviewVideosActivityFragment videos = (ReviewVideosActivityFragment) review.getSupportFragmentManager()
                .findFragmentById(R.id.review_damage_videos);
        GridView grid = (GridView) videos.getView();
        // The recording made in toReview(true) is the grid's first item, a damage video whose file
        // is not empty.
        VideoItem recorded = (VideoItem) grid.getAdapter().getItem(0);
        assertEquals(VIDEO_TYPE.DAMAGE_VIDEO, recorded.getType());
        assertTrue(new File(recorded.getVideoPath()).length() > 0);
        // the review opens with the tile that records another, which comes back to the grid
        assertEquals(VIDEO_TYPE.ADD_VIDEO_BUTTON, ((VideoItem) grid.getAdapter().getItem(1)).getType());
        tap(grid, 1);
        Intent toRecorder = shadowOf(review).peekNextStartedActivityForResult().intent;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // a while later: its own file
        VideoCaptureActivity recorder = open(review, VideoCaptureActivity.class);
        recorder.findViewById(R.id.video_record_button).performClick();
        recorder.findViewById(R.id.video_record_button).performClick();
        // The recorder's result is returned to the review by hand; the grid then holds two videos
        // plus the add tile, three items in all.
        shadowOf(review).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        assertEquals(3, grid.getAdapter().getCount());

        // both are sent and the summary opens once
        review.findViewById(R.id.review_photos_submit_button).performClick();
        ServerTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The poll ends only when the review has finished and the server holds both videos.
            return review.isFinishing() && server.getVideoCount("QE1001") == 2;
        });
        // After three more seconds of looper time, any second start of the summary would be
        // queued; the loop below drains the rest and fails on another summary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SummaryActivity summary = next(review, SummaryActivity.class);
        for (Intent more; (more = shadowOf(review).getNextStartedActivity()) != null; ) {
            assertFalse(SummaryActivity.class.getName().equals(more.getComponent().getClassName()));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // the summary's grid lists what was sent, each played back, and offers no recording
        GridView uploaded = summary.findViewById(R.id.summary_video_view);
        // Two items only: the summary lists the sent videos and has no add tile.
        assertEquals(2, uploaded.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            String path = ((VideoItem) uploaded.getAdapter().getItem(i)).getVideoPath();
            tap(uploaded, i);
            VideoCaptureLandscapeActivity preview = open(summary, VideoCaptureLandscapeActivity.class);
            ShadowVideoView playback = shadowOf((VideoView) preview.findViewById(R.id.video_playback));
            assertEquals(Uri.fromFile(new File(path)).toString(), playback.getVideoURIString());
            // Each tap opens a preview that has started playing exactly that item's file.
            assertEquals(ShadowVideoView.START, playback.getCurrentVideoState());
        }

        // sign-out drops the videos and the appraiser's requests: the next claim starts with none
        ServerTestSupport.await(() -> AppState.requestedVideo != null && !AppState.issuePhotoList.isEmpty());
        SDKConfigurator.getLogoutHandler().logout(summary);
        // Sign-out counts as done once the login screen has been started.
        awaitStarted(summary, next -> next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertTrue(DataService.getInstance(summary).getVideoCollection(AppState.VIDEO_COLLECTION_KEY).getVideos().isEmpty());
        assertTrue(AppState.issuePhotoList.isEmpty());
        assertNull(AppState.requestedVideo);
    }

    @Test
    public void theRequestedPhotosAndVideoAreShownRetakenRecordedAndSentThenNoRequestIsOpen() throws Exception {
        SummaryActivity summary = toSummary();
        // the capture, which would take the retake's picture too, has finished
        closeFinished();
        // Photos already on the server from the first submit; the retake must add exactly two
        // more.
        int sent = server.getPhotoCount("QE1001");
        // The card is a framework fragment, so it is found through getFragmentManager rather than
        // the support manager.
        RequestMediaCardFragment card = (RequestMediaCardFragment) summary.getFragmentManager()
                .findFragmentById(R.id.summary_request_media_container);
        ViewGroup cards = card.getView().findViewById(R.id.retake_photo_container);
        // the two issues' cards in order, each with its photo and the appraiser's comment; below the divider, the
        // video's with its reason
        assertEquals(4, cards.getChildCount());
        // The expected heading and appraiser comment for each issue card, in order; each card's
        // grid shows one photo to retake.
        String[][] issues = {{"Photos are blurry", "The corner is out of focus."}, {"Photos are too dark", "The dent is too dark to see."}};
        for (int i = 0; i < 2; i++) {
            assertEquals(issues[i][0], ((TextView) cards.getChildAt(i).findViewById(R.id.summary_video_container_heading)).getText().toString());
            GridView grid = cards.getChildAt(i).findViewById(R.id.summary_photo_grid_retake_photo);
            assertEquals(1, grid.getAdapter().getCount());
            assertEquals(issues[i][1], ((RetakeImageitem) grid.getAdapter().getItem(0)).getRetakeComments());
        }
        // Child 3 is the video's card; child 2, the divider, is not checked.
        assertEquals("Walk around the front bumper while it is recorded.",
                ((TextView) cards.getChildAt(3).findViewById(R.id.video_push_comment)).getText().toString());

        // retake mode: Submit waits for a retaken photo, which the grid marks
        card.getView().findViewById(R.id.summary_retake_media_button).performClick();
        // Kept so that the review's result can later be delivered back to this summary.
        Intent toReview = shadowOf(summary).peekNextStartedActivityForResult().intent;
        ReviewPhotosActivity review = open(summary, ReviewPhotosActivity.class);
        View submit = review.findViewById(R.id.review_photos_submit_button);
        assertFalse(submit.isEnabled());
        ReviewPhotosActivityFragment photos = (ReviewPhotosActivityFragment) review.getSupportFragmentManager()
                .findFragmentByTag(review.getString(R.string.fragment_tag_vehicle_photos));
        // In retake mode the grid uses the retake adapter, which shows the check marks counted
        // below.
        assertTrue(photos.getAdapter() instanceof RetakeIssuePhotoGridAdapter);
        GridView grid = (GridView) photos.getView();
        for (String angle : new String[] {"Front Driver Corner", "Close-up"}) {
            List<ImageMetadata> taken = photos(review).getImages();
            // The tile position is found by angle in the stored collection, which assumes the grid
            // lists photos in the collection's order.
            int position = 0;
            while (!taken.get(position).getAngle().equals(angle)) position++;
            tap(grid, position);
            Intent toRetake = shadowOf(review).peekNextStartedActivityForResult().intent;
            LocalStorageRetakePhotoActivity retake = open(review, LocalStorageRetakePhotoActivity.class);
            retake.findViewById(R.id.button_retake_landscape).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            captureAndUse(retake);
            // Only the result code goes back, and the review is then expected to mark that photo
            // as retaken.
            shadowOf(review).receiveResult(toRetake, shadowOf(retake).getResultCode(), null);
        }
        int marked = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item view is built fresh from the adapter, so the marks reflect the adapter's
            // current state rather than the views on screen.
            if (grid.getAdapter().getView(i, null, grid).findViewById(R.id.retake_check_mark).getVisibility() == View.VISIBLE) marked++;
        }
        // Both retaken photos are marked, and Submit is now enabled.
        assertEquals(2, marked);
        assertTrue(submit.isEnabled());

        // the requested video, from the review's video tile
        GridView videos = (GridView) ((ReviewVideosActivityFragment) review.getSupportFragmentManager()
                .findFragmentById(R.id.review_damage_videos)).getView();
        // Tile 0 of the video grid records the requested video. No video was recorded earlier in
        // this test, so the server's video count starts at zero.
        tap(videos, 0);
        Intent toRecorder = shadowOf(review).peekNextStartedActivityForResult().intent;
        VideoCaptureActivity recorder = open(review, VideoCaptureActivity.class);
        recorder.findViewById(R.id.video_record_button).performClick();
        recorder.findViewById(R.id.video_record_button).performClick();
        shadowOf(review).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        // Submit sends the two photos and the video; the alert leads back to the summary
        submit.performClick();
        ServerTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(review.getString(R.string.alert_media_submitted_successfully), shadowOf(done).getTitle().toString());
        // Only the two retaken photos are added to the earlier count, and the single video is the
        // requested one.
        assertEquals(sent + 2, server.getPhotoCount("QE1001"));
        assertEquals(1, server.getVideoCount("QE1001"));
        while (shadowOf(review).getNextStartedActivity() != null) {
            // passes over the screens started before (the recorder's help clip)
        }
        // Confirming the alert starts a fresh summary from the review.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SummaryActivity after = next(review, SummaryActivity.class);
        // one summary stands: the one that started the retake closes
        shadowOf(summary).receiveResult(toReview, shadowOf(review).getResultCode(), null);
        assertTrue(summary.isFinishing());
        ServerTestSupport.await(() -> after.findViewById(R.id.summary_request_payment_button) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The new summary shows no request card, and the static request state has been cleared.
        assertNull(after.getFragmentManager().findFragmentById(R.id.summary_request_media_container));
        assertTrue(AppState.issuePhotoList.isEmpty());
        assertNull(AppState.requestedVideo);
        // what was sent last: the two retaken photos and the video
        assertEquals(2, ((GridView) after.findViewById(R.id.summary_photo_view)).getAdapter().getCount());
        assertEquals(1, ((GridView) after.findViewById(R.id.summary_video_view)).getAdapter().getCount());
    }
}
