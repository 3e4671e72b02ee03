/*
 * Drives the salvor inspection screens end to end under Robolectric, against a local server that
 * is started and signed into before each test and stopped after it. Every screen is built through
 * start, which records its controller so tearDown can end it, and which idles the main looper.
 * Screens are never launched by one another here. The test reads the Intent a screen asked to
 * start through next or nextForResult, builds that screen itself, and hands results back with
 * receiveResult. detailScreen keeps the detail screen's controller, so a pause and resume cycle
 * can be run on it before its step states are read.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belremex.localserver.LocalServer;
import com.belremex.qebase.activity.ClaimFlowTest;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SalvorGetOptionRequest;
import com.belremex.sdk.android.servicesquickvaluation.SalvorAssignmentClient;
import com.belremex.sdk.android.uiquickvaluation.activity.AllInspectionsActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ConfirmVehicleSalvorActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.EditFeatureActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.EnterSalvageYardActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.InspectionDetailActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.OdometerActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ReviewFeaturesActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ScanLotActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ScanVinSalvorActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.SelectVehicleSalvorActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.TakePhotoSalvorActivity;
import com.belremex.sdk.android.uiquickvaluation.fragment.SortSelectDialogFragment;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureManager;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeResult;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The salvor inspection from the yard number to the options saved on the salvor service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalvorFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start this test, in build order. tearDown ends each one, and
     * helpers index from the end to reach the most recent screens.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private LocalServer server;
    /**
     * Controller of the last InspectionDetailActivity built by matchedLot. It stays null until
     * matchedLot has run.
     */
    private ActivityController<? extends Activity> detailScreen;

    @Before
    public void setUp() throws Exception {
        // Camera and fine location are granted before any screen is built, so permission checks
        // made during setup already see them granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        BiometricsHelper.getInstance(app).userManualLogin();
        server = ServerTestSupport.start();
        // The staff logon runs through the shared environment from ENVFactory. The first test
        // later reads the saved options back through the same environment.
        ServerTestSupport.signIn(done -> new CCCAPIAuthClientService(ENVFactory.getInstance(app).getSHARED_ENV())
                .staffLogonUserPass("staff.appraiser@example.com", "Demo-Pass-1", done));
    }

    @After
    public void tearDown() {
        // Each screen built this test is paused, stopped and destroyed before the server is
        // stopped.
        for (ActivityController<? extends Activity> screen : started) screen.pause().stop().destroy();
        started.clear();
        ServerTestSupport.stop(server);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible. The
        // controller is kept so tearDown can end the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        // Idling the main looper lets the work the screen posted while starting run before the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The next screen started (for a result, if forResult) for the expected class, skipping others. */
    private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<? extends Activity> expected) throws InterruptedException {
        // Start requests for other screens at the head of the queue are discarded. The condition
        // becomes true once the head request is for the expected class, and the final get removes
        // that request and returns it. Requests for other screens that were queued before it are
        // lost.
        ServerTestSupport.await(() -> {
            ShadowActivity.IntentForResult request;
            while ((request = shadowOf(from).peekNextStartedActivityForResult()) != null
                    && !request.intent.getComponent().getClassName().equals(expected.getName())) {
                shadowOf(from).getNextStartedActivityForResult();
            }
            return request != null;
        });
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static Intent next(Activity from, Class<? extends Activity> expected) throws InterruptedException {
        // Works the same way as nextForResult, but reads the queue of plain startActivity Intents.
        ServerTestSupport.await(() -> {
            Intent intent;
            while ((intent = shadowOf(from).peekNextStartedActivity()) != null
                    && !intent.getComponent().getClassName().equals(expected.getName())) {
                shadowOf(from).getNextStartedActivity();
            }
            return intent != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Types the yard number and submits it. The inspections screen is then built from the Intent
     * that the submit started, and the helper waits until the screen's list view can be found.
     */
    private AllInspectionsActivity inspectionsOfYard(String yard) throws InterruptedException {
        EnterSalvageYardActivity enterYard = start(EnterSalvageYardActivity.class, null);
        ((EditText) enterYard.findViewById(R.id.yardNumberEditText)).setText(yard);
        enterYard.findViewById(R.id.salvageYardNumberSubmitButton).performClick();
        AllInspectionsActivity inspections = start(AllInspectionsActivity.class, next(enterYard, AllInspectionsActivity.class));
        ServerTestSupport.await(() -> inspections.findViewById(R.id.listView) != null);
        return inspections;
    }

    /**
     * Opens the detail screen for the assignment, then types the lot number by hand on the lot
     * scanner it opens. The scanner's result reaches the detail screen only if the scanner is
     * finishing. Otherwise the detail screen is left as it was.
     */
    private InspectionDetailActivity matchedLot(SalvageAssignment assignment, String lot) throws InterruptedException {
        InspectionDetailActivity detail = start(InspectionDetailActivity.class, new Intent(app, InspectionDetailActivity.class)
                .putExtra(InspectionDetailActivity.INTENT_INSPECTION_DETAILS, assignment));
        // The detail controller was the last one start added, so it is taken at once, before the
        // scanner is added after it.
        detailScreen = started.get(started.size() - 1);
        // The vehicle step starts out disabled, before any lot has been matched.
        assertFalse(detail.findViewById(R.id.step_vehicle).isEnabled());
        detail.findViewById(R.id.step_lot).performClick();
        ShadowActivity.IntentForResult lotRequest = nextForResult(detail, ScanLotActivity.class);
        ScanLotActivity scan = start(ScanLotActivity.class, lotRequest.intent);
        scan.findViewById(R.id.enter_lot_number_manually_button).performClick();
        ((EditText) scan.findViewById(R.id.manual_lot_input)).setText(lot);
        scan.findViewById(R.id.manual_lot_ok_button).performClick();
        // Idling here lets the click handling, including any finish, run before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        if (scan.isFinishing()) {
            // The scanner's result code and Intent are passed on as onActivityResult would receive
            // them.
            shadowOf(detail).receiveResult(lotRequest.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        }
        return detail;
    }

    @Test
    public void anInspectionIsFoundMatchedMeasuredAndItsOptionsSavedOnTheServer() throws Exception {
        AllInspectionsActivity inspections = inspectionsOfYard("1001");
        ListView list = inspections.findViewById(R.id.listView);
        // The yard's list must hold two inspections, and the search text narrows it to one.
        assertEquals(2, list.getAdapter().getCount());
        EditText search = inspections.findViewById(R.id.inspectionSearchView);
        search.setText("qe2");
        assertEquals(1, list.getAdapter().getCount());
        // Clearing the search brings back the full list before it is sorted.
        search.setText("");

        inspections.findViewById(R.id.sort_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sort dialog is looked up by the tag it is shown under, the string
        // AllInspectionsActivity.
        SortSelectDialogFragment sort = (SortSelectDialogFragment) inspections.getSupportFragmentManager().findFragmentByTag("AllInspectionsActivity");
        sort.getView().findViewById(R.id.inspectionRequestDateContainer).performClick();
        // newest request first
        assertEquals(9002L, (long) ((SalvageAssignment) list.getAdapter().getItem(0)).getAssignmentId());
        // Row 1 after sorting is opened. The assignment is read back from the serializable extra
        // of the detail Intent instead of being taken from the list.
        list.getAdapter().getView(1, null, list).performClick();
        SalvageAssignment assignment = (SalvageAssignment) next(inspections, InspectionDetailActivity.class)
                .getSerializableExtra(InspectionDetailActivity.INTENT_INSPECTION_DETAILS);
        // Its vendor lot number, 55501, is the lot typed next, so the lot step matches.
        assertEquals(55501L, (long) assignment.getSlvgVndrLotNum());

        InspectionDetailActivity detail = matchedLot(assignment, "55501");
        // A pause and resume cycle of the detail screen runs before the vehicle step is checked.
        detailScreen.pause().resume();
        assertTrue(detail.findViewById(R.id.step_vehicle).isEnabled());

        // the VIN scanned (the scanner keeps its frame as a file), the vehicles it decodes to; the salvor picks the first
        ShadowActivity.IntentForResult scan = vinScanner(detail);
        File frame = new File(app.getCacheDir(), "vin.jpg");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            // A 64 by 48 JPEG written to the cache directory is passed as the scanner's saved
            // frame. Its width of 64 is later what identifies it as the stored VIN photo.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // CaptureManager.resultIntent wraps a CODE_39 result whose text is the assignment's own
        // VIN together with the frame's path. The detail screen gets both, the same way a scan
        // returns them.
        shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK, CaptureManager.resultIntent(
                new BarcodeResult(new Result(assignment.getVin(), null, null, BarcodeFormat.CODE_39), null), frame.getPath()));
        ShadowActivity.IntentForResult vehicleRequest = nextForResult(detail, ConfirmVehicleSalvorActivity.class);
        ConfirmVehicleSalvorActivity confirm = start(ConfirmVehicleSalvorActivity.class, vehicleRequest.intent);
        ShadowActivity.IntentForResult selectRequest = firstMatch(confirm);
        SelectVehicleSalvorActivity select = start(SelectVehicleSalvorActivity.class, selectRequest.intent);
        select.findViewById(R.id.select_vehicle_next).performClick();
        // Next on the vehicle screen ends it with result code 11. That code is forwarded to the
        // confirm screen, and the confirm screen's own result code is then forwarded to the detail
        // screen.
        assertEquals(11, shadowOf(select).getResultCode());
        // the frame is the inspection's VIN photo
        assertEquals(64, vinPhoto().getWidth());
        shadowOf(confirm).receiveResult(selectRequest.intent, 11, null);
        shadowOf(detail).receiveResult(vehicleRequest.intent, shadowOf(confirm).getResultCode(), null);
        detailScreen.pause().resume();

        // the odometer photo, then its reading
        detail.findViewById(R.id.step_odometer).performClick();
        TakePhotoSalvorActivity photo = takePhoto(next(detail, TakePhotoSalvorActivity.class));
        // Once its photo is used, the photo screen starts the odometer screen as a plain start.
        OdometerActivity odometer = start(OdometerActivity.class, next(photo, OdometerActivity.class));
        ((EditText) odometer.findViewById(R.id.odometer_number)).setText("45210");
        odometer.findViewById(R.id.odometer_save_button).performClick();
        // Saving the reading ends the odometer screen with ReviewFeaturesActivity's
        // RESULT_OPTIONS_SUBMITTED code. That code is not forwarded to the detail screen.
        assertEquals(ReviewFeaturesActivity.RESULT_OPTIONS_SUBMITTED, shadowOf(odometer).getResultCode());
        detailScreen.pause().resume();

        // the options as the server has them, reviewed, then submitted with the reading
        detail.findViewById(R.id.step_options).performClick();
        ShadowActivity.IntentForResult optionsRequest = nextForResult(detail, ReviewFeaturesActivity.class);
        ReviewFeaturesActivity review = start(ReviewFeaturesActivity.class, optionsRequest.intent);
        ViewGroup groups = review.findViewById(R.id.feature_list_container);
        // The groups are filled in after the screen is built, so the test waits until there are
        // exactly three of them.
        ServerTestSupport.await(() -> groups.getChildCount() == 3);
        // the transmission (a radio group the server left unchosen, so its first option) becomes manual
        groups.getChildAt(0).findViewById(R.id.review_feature_edit).performClick();
        EditFeatureActivity edit = start(EditFeatureActivity.class, next(review, EditFeatureActivity.class));
        ArrayList<View> manual = new ArrayList<>();
        // findViewsWithText collects views whose text contains MAN, ignoring case, from the
        // single-choice list. The first of them is clicked.
        edit.findViewById(R.id.single_choice_list_container).findViewsWithText(manual, "MAN", View.FIND_VIEWS_WITH_TEXT);
        manual.get(0).performClick();
        // The toolbar's right button saves the choice made on the edit screen.
        edit.findViewById(R.id.toolbar_right).performClick();
        // The second-to-last controller is the review screen's, because the edit screen's was
        // added last. The review screen is paused and resumed before its submit is clicked.
        started.get(started.size() - 2).pause().resume();
        review.findViewById(R.id.review_equipment_submit_button).performClick();
        // The review screen's result code is forwarded to the detail screen, and the submit step
        // must be enabled afterwards.
        shadowOf(detail).receiveResult(optionsRequest.intent, shadowOf(review).getResultCode(), null);
        detailScreen.pause().resume();
        assertTrue(detail.findViewById(R.id.step_submit).isEnabled());
        detail.findViewById(R.id.step_submit).performClick();
        // The test waits until the detail screen is finishing after the submit step is clicked.
        ServerTestSupport.await(detail::isFinishing);

        // the server keeps the choice
        SalvorGetOptionRequest request = new SalvorGetOptionRequest();
        request.setAssignmentID("9001");
        // The one-slot array lets the anonymous callback store the response. onFailure leaves the
        // slot null.
        final EquipmentOptions[] saved = new EquipmentOptions[1];
        // The options for assignment 9001 are read straight from the server, outside any screen.
        // 9001 is the assignment the final list check treats as the submitted one.
        new SalvorAssignmentClient(ENVFactory.getInstance(app).getSHARED_ENV()).getOptions(request, new BaseCCCAPIRequestCallback<EquipmentOptions>() {
            @Override
            public TypeReference<EquipmentOptions> getSuccessTypeReference() {
                return new TypeReference<EquipmentOptions>() { };
            }

            @Override
            public void onSuccess(EquipmentOptions response) {
                saved[0] = response;
            }

            @Override
            public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error) {
            }
        });
        ServerTestSupport.await(() -> saved[0] != null);
        List<OptionGroupItem> transmission = saved[0].getOptionGroups().get(0).getOptions();
        // Option 0 of group 0 must now be cleared and option 1 must be selected.
        assertFalse(transmission.get(0).isSelected());
        assertTrue(transmission.get(1).isSelected());

        // the yard's list now shows the inspection as submitted
        AllInspectionsActivity again = start(AllInspectionsActivity.class, null);
        ServerTestSupport.await(() -> again.findViewById(R.id.listView) != null);
        ListView reloaded = again.findViewById(R.id.listView);
        // Two booleans are compared for each row. 9001 must be SUBMITTED, and any other inspection
        // listed must not be.
        for (int i = 0; i < reloaded.getAdapter().getCount(); i++) {
            SalvageAssignment a = (SalvageAssignment) reloaded.getAdapter().getItem(i);
            assertEquals(a.getAssignmentId() == 9001L, a.getAssgnStatus() == SalvageAssignment.AssgnStatus.SUBMITTED);
        }
    }

    /** Opens the vehicle step's VIN scanner. */
    private ShadowActivity.IntentForResult vinScanner(InspectionDetailActivity detail) throws InterruptedException {
        // The detail screen goes through a pause and resume cycle before its vehicle step is
        // clicked.
        detailScreen.pause().resume();
        detail.findViewById(R.id.step_vehicle).performClick();
        return nextForResult(detail, ScanVinSalvorActivity.class);
    }

    /** Picks the first vehicle the VIN decodes to (a Honda); returns the vehicle screen it opens. */
    private static ShadowActivity.IntentForResult firstMatch(ConfirmVehicleSalvorActivity confirm) throws InterruptedException {
        ListView matches = confirm.findViewById(R.id.vehicle_match_listview);
        // Row 0's text is checked before the row is clicked. performItemClick with a null view
        // still passes position 0 to the list's item listener.
        assertTrue(((TextView) matches.getAdapter().getView(0, null, matches).findViewById(R.id.car_detail_tv)).getText().toString().contains("Honda"));
        matches.performItemClick(null, 0, 0);
        return nextForResult(confirm, SelectVehicleSalvorActivity.class);
    }

    /** Takes the photo screen's photo and uses it. */
    private TakePhotoSalvorActivity takePhoto(Intent intent) throws InterruptedException {
        TakePhotoSalvorActivity photo = start(TakePhotoSalvorActivity.class, intent);
        // The shared helper in ClaimFlowTest captures the photo and uses it on the photo screen.
        ClaimFlowTest.captureAndUse(photo);
        return photo;
    }

    /** The inspection's stored VIN photo. */
    private Bitmap vinPhoto() throws Exception {
        DataService store = DataService.getInstance(app);
        ImageCollection photos = store.getImageCollection(SalvorDataUtil.getVinPhotoCollectionKey(app));
        // The VIN photo collection must hold exactly one image. Its full-size bytes are decoded so
        // callers can check the Bitmap.
        assertEquals(1, photos.getImages().size());
        byte[] jpeg = store.getImageData(photos.getImages().get(0).getId()).getFullImage();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void aVinTypedOnTheScannerIsConfirmedAndItsPhotoTaken() throws Exception {
        // a VIN photo left by an earlier inspection is not this one's
        ImageMetadata earlier = new ImageMetadata();
        earlier.setId("earlier");
        ImageData bytes = new ImageData();
        bytes.setId("earlier");
        // A one-byte image saved under the VIN photo key goes in first. vinPhoto, at the end of
        // the test, accepts only a single image, so this entry must have been replaced by the new
        // photo.
        bytes.setFullImage(new byte[1]);
        ImageThumbnail thumbnail = new ImageThumbnail();
        thumbnail.setId("earlier");
        DataService.getInstance(app).saveImage(SalvorDataUtil.getVinPhotoCollectionKey(app), earlier, bytes, thumbnail);
        // The bare assignment has only its id and lot number set. The lot 55501 is the one typed
        // in.
        SalvageAssignment assignment = new SalvageAssignment();
        assignment.setAssignmentId(9001L);
        assignment.setSlvgVndrLotNum(55501L);
        InspectionDetailActivity detail = matchedLot(assignment, "55501");
        ShadowActivity.IntentForResult scan = vinScanner(detail);
        ScanVinSalvorActivity scanner = start(ScanVinSalvorActivity.class, scan.intent);
        // Manual VIN entry is found through the view ids of the vindecoding module, not this
        // module's.
        scanner.findViewById(com.belremex.sdk.android.vindecoding.R.id.enter_vin_manually_button_two).performClick();
        ((EditText) scanner.findViewById(com.belremex.sdk.android.vindecoding.R.id.manualVin_input)).setText("1HGCM82633A004352");
        scanner.findViewById(com.belremex.sdk.android.vindecoding.R.id.manualVinOkButton).performClick();
        // The scanner's own result code and Intent are forwarded unchanged to the detail screen.
        shadowOf(detail).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // no scanned frame: the vehicle screen asks for the VIN photo
        ConfirmVehicleSalvorActivity confirm = start(ConfirmVehicleSalvorActivity.class, nextForResult(detail, ConfirmVehicleSalvorActivity.class).intent);
        SelectVehicleSalvorActivity select = start(SelectVehicleSalvorActivity.class, firstMatch(confirm).intent);
        select.findViewById(R.id.select_vehicle_next).performClick();
        ShadowActivity.IntentForResult photoRequest = nextForResult(select, TakePhotoSalvorActivity.class);
        TakePhotoSalvorActivity photo = takePhoto(photoRequest.intent);
        // The photo screen's result goes back to the vehicle screen, which must then show its VIN
        // photo section.
        shadowOf(select).receiveResult(photoRequest.intent, shadowOf(photo).getResultCode(), null);
        assertEquals(View.VISIBLE, select.findViewById(R.id.vin_photo_section).getVisibility());
        // Called only for its check that exactly one stored image remains.
        vinPhoto();
    }

    @Test
    public void aWrongLotNumberGivesTheMismatchDialogAndARightScannedOneIsAccepted() throws Exception {
        SalvageAssignment assignment = new SalvageAssignment();
        assignment.setAssignmentId(9001L);
        assignment.setSlvgVndrLotNum(55501L);
        // The typed lot 55599 differs from the assignment's 55501, which raises the mismatch
        // dialog.
        InspectionDetailActivity detail = matchedLot(assignment, "55599");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mismatch_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest screen built by start is the lot scanner. Confirming the dialog must start
        // the inspections screen from it.
        next(started.get(started.size() - 1).get(), AllInspectionsActivity.class);
        detailScreen.pause().resume();
        // After the mismatch, the vehicle step is still disabled.
        assertFalse(detail.findViewById(R.id.step_vehicle).isEnabled());

        // a scanned lot number comes back as the scan and is checked as a typed one is
        detail.findViewById(R.id.step_lot).performClick();
        ShadowActivity.IntentForResult scan = nextForResult(detail, ScanLotActivity.class);
        // The scanner is never built here. Instead RESULT_OK, with the lot under
        // Intents.Scan.RESULT, is delivered straight to the detail screen.
        shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "55501"));
        detailScreen.pause().resume();
        assertTrue(detail.findViewById(R.id.step_vehicle).isEnabled());
    }

    @Test
    public void theFirstVisitShowsTheHelpAndTheYardNumberMustBeNumeric() {
        EnterSalvageYardActivity enterYard = start(EnterSalvageYardActivity.class, null);
        // Turning guidance off in the help dialog must clear the user's auto-guidance flag, while
        // photo guidance itself stays enabled.
        ShadowDialog.getLatestDialog().findViewById(R.id.turn_photo_guidance_off).performClick();
        assertTrue(SalvorDataUtil.getPhotoGuidanceEnabled(app));
        assertFalse(SalvorDataUtil.getUserAutoPhotoGuidanceFlag(app));

        ((EditText) enterYard.findViewById(R.id.yardNumberEditText)).setText("12a");
        enterYard.findViewById(R.id.salvageYardNumberSubmitButton).performClick();
        // A yard number with a letter in it shows this toast and starts no screen.
        assertEquals("Yard number must be a numeric value.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(enterYard).getNextStartedActivity());

        // Resetting ShadowDialog means the check below sees only a dialog shown by the second
        // visit. None is expected.
        ShadowDialog.reset();
        start(EnterSalvageYardActivity.class, null);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
