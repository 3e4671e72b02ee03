/*
 * Tests the scan API a caller uses: VinDecodingHandler and VinDecodingActivity. Hand-built result
 * intents with the SCAN_RESULT, SCAN_RESULT_FORMAT and SCAN_RESULT_IMAGE_PATH extras stand in for
 * a scan. The handler's OnVinDecode callbacks, and the overrides of the ScanningActivity subclass,
 * write what they hear into lists that the tests compare whole. Other tests check that
 * initiateScan starts ToolbarCaptureActivity, and that the capture screen's manual entry and help
 * overlay work.
 */
package com.belremex.sdk.android.vindecoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.vindecoding.ex.EnterVINManuallyActivity;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan API callers use (VinDecodingHandler, VinDecodingActivity) and its toolbar capture screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VinDecodingHandlerTest {

    private static final String VIN = "1HGCM82633A004352";

    /**
     * Entries follow callback order, so each test compares the whole list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * A valid VIN is recorded with its image path; an invalid one is recorded with the VIN alone.
     */
    private final VinDecodingHandler.OnVinDecode recorder = new VinDecodingHandler.OnVinDecode() {
        @Override
        public void onValidVin(String vin, String imagePath) {
            heard.add("valid " + vin + " " + imagePath);
        }

        @Override
        public void onInvalidVin(String vin, String imagePath) {
            heard.add("invalid " + vin);
        }

        @Override
        public void onCancelled() {
            heard.add("cancelled");
        }
    };

    @Before
    public void loggedIn() {
        BiometricsHelper.getInstance(RuntimeEnvironment.getApplication()).userManualLogin();
    }

    /**
     * The format is always CODE_39 and the path is always /cache/vin.jpg; only the text changes.
     */
    private static Intent scanned(String text) {
        return new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "CODE_39")
                .putExtra("SCAN_RESULT_IMAGE_PATH", "/cache/vin.jpg");
    }

    private boolean handle(Intent result) {
        // Uses zxing's IntentIntegrator request code with RESULT_OK; the returned boolean tells
        // whether the handler took the result.
        return new VinDecodingHandler().onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result, recorder);
    }

    @Test
    public void aScannedVinWithALeadingIIsDecoded() {
        // A plain Activity hosts the scan, so the test shows the handler works for any activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new VinDecodingHandler().initiateScan(host);
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ToolbarCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The capture screen runs its whole lifecycle and returns no result itself; the result is
        // fed in below.
        Robolectric.buildActivity(ToolbarCaptureActivity.class, scan).setup().pause().stop().destroy();

        // "I" plus the VIN is 18 characters; the valid callback gets the 17-character VIN without
        // the "I".
        assertTrue(handle(scanned("I" + VIN)));
        assertEquals(List.of("valid " + VIN + " /cache/vin.jpg"), heard);
    }

    @Test
    public void longerReadsAreSearchedIn17CharacterWindows() {
        // Both 19 characters ("XY" first) and 20 characters ("XYZ" last) yield the VIN.
        handle(scanned("XY" + VIN));
        handle(scanned(VIN + "XYZ"));
        // Exactly 17 characters but with the last digit changed, so it is reported as invalid with
        // that text.
        handle(scanned("1HGCM82633A004353"));
        // A cancelled result with no intent reaches onCancelled.
        new VinDecodingHandler().onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null, recorder);
        assertEquals(List.of("valid " + VIN + " /cache/vin.jpg", "valid " + VIN + " /cache/vin.jpg",
                "invalid 1HGCM82633A004353", "cancelled"), heard);
    }

    /** A screen of the scan API: what it hears. */
    public static class ScanningActivity extends VinDecodingActivity {
        /**
         * The overrides below record into this list, which the test reads after the results
         * arrive.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        protected void onCancelled() {
            heard.add("cancelled");
        }

        @Override
        protected void onValidVin(String vin, String imgPath) {
            heard.add(vin + " " + imgPath);
        }

        @Override
        protected void onInvalidVin(String vin, String imgPath) {
            heard.add("invalid " + vin);
        }
    }

    @Test
    public void theScanActivityHearsTheScannedTextWithItsImage() {
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        // Starts the scan for a result, so receiveResult can match the intent.
        activity.initiateScan();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Unlike the handler, the activity hears the raw 18-character text, "I" included, with its
        // image path.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, scanned("I" + VIN));
        // A VIN with an empty image path is heard as a cancel, not as a VIN.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, scanned(VIN).putExtra("SCAN_RESULT_IMAGE_PATH", ""));
        assertEquals(List.of("I" + VIN + " /cache/vin.jpg", "cancelled"), activity.heard);
    }

    @Test
    public void theCaptureScreensManualEntryTakesAVinAndItsHelpShowsTheVinPage() {
        EnterVINManuallyActivity screen = Robolectric.buildActivity(EnterVINManuallyActivity.class).setup().get();
        // Opens the manual popup on the capture screen; OK with a full VIN then hides it.
        screen.findViewById(R.id.enter_vin_manually_button).performClick();
        ((EditText) screen.findViewById(R.id.manualVin_input)).setText(VIN);
        screen.findViewById(R.id.manualVinOkButton).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.manualPopupContainer).getVisibility());

        screen.findViewById(R.id.toolbar_help).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), help.getComponent().getClassName());
        OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, help).setup().get();
        assertEquals(R.drawable.help_overlay_vin,
                shadowOf(overlay.findViewById(R.id.overlayImageView).getBackground()).getCreatedFromResId());
        // The close handler is given a null view, yet the overlay still finishes.
        overlay.closeOverlayActivity(null);
        assertTrue(overlay.isFinishing());
    }
}
