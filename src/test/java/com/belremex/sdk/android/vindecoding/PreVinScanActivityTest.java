/*
 * Tests PreVinScanActivity, the chooser, after a manual login: it offers barcode scan, QR scan,
 * typed entry on an on-screen keyboard, and help. The scan helper clicks an option and builds the
 * scanner screen from the intent the chooser started. It checks that screen, destroys it, and
 * hands back a result built with CaptureManager.resultIntent, as the capture screen would. press
 * types through the keyboard's action listener. Each path must finish the chooser with its own
 * result code (scanned barcode, scanned QR or manual), with the VIN and, for scans, the image path
 * as extras.
 */
package com.belremex.sdk.android.vindecoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;

import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureNewBarcodeActivity;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureNewQRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureManager;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/**
 * The VIN chooser: barcode and QR scanner screens, manual entry, help.
 */
@RunWith(RobolectricTestRunner.class)
public class PreVinScanActivityTest {

    private static final String VIN = "1HGCM82633A004352";

    /**
     * A new chooser is built and set up before each test.
     */
    private PreVinScanActivity activity;

    @Before
    public void openChooser() {
        // Logs in first, so the chooser opens in a logged-in state.
        BiometricsHelper.getInstance(RuntimeEnvironment.getApplication()).userManualLogin();
        activity = Robolectric.buildActivity(PreVinScanActivity.class).setup().get();
    }

    /** Opens the scanner screen the chooser started, closes it, and hands its result back. */
    private void scan(int choice, Class<? extends Activity> scanner, BarcodeFormat format) {
        activity.findViewById(choice).performClick();
        // The scanner is started for a result, so the returned intent is the one receiveResult
        // must match.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(scanner.getName(), started.getComponent().getClassName());

        ActivityController<?> screen = Robolectric.buildActivity(scanner, started).setup();
        // Which view must be visible depends on the format: a QR format expects the QR view; any
        // other format expects the barcode view.
        assertEquals(View.VISIBLE, screen.get().findViewById(format == BarcodeFormat.QR_CODE
                ? R.id.vin_scan_new_qrcode : R.id.vin_scan_new_barcode).getVisibility());
        // the visible help icon is reachable by accessibility
        View help = screen.get().findViewById(R.id.toolbar_help);
        assertTrue(help.isFocusable());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, help.getImportantForAccessibility());
        // The scanner runs its full lifecycle and closes before the result arrives, as when a user
        // leaves it.
        screen.pause().stop().destroy();

        // Uses zxing's Result(text, rawBytes, resultPoints, format) with no raw bytes or points,
        // and a BarcodeResult with no source; the image path rides along in the intent.
        Intent result = CaptureManager.resultIntent(
                new BarcodeResult(new Result(VIN, null, null, format), null), "/cache/barcode.jpg");
        // Delivered against the started intent so the chooser's request code matches.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
    }

    @Test
    public void aBarcodeScanReturnsTheVinAndImage() {
        // CODE_39 is passed as the barcode format, so the barcode view is checked.
        scan(R.id.vinBarcodeScan, ToolbarCaptureNewBarcodeActivity.class, BarcodeFormat.CODE_39);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(PreVinScanActivity.RESULT_SCANNED_BARCODE, shadow.getResultCode());
        assertEquals(VIN, shadow.getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_VIN_VALUE));
        // The image path from the scan is passed through unchanged.
        assertEquals("/cache/barcode.jpg", shadow.getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_IMG_PATH));
    }

    @Test
    public void aQrScanReturnsTheVinAsQr() {
        scan(R.id.vinQrcodeScan, ToolbarCaptureNewQRCodeActivity.class, BarcodeFormat.QR_CODE);

        assertEquals(PreVinScanActivity.RESULT_SCANNED_QR, shadowOf(activity).getResultCode());
        assertEquals(VIN, shadowOf(activity).getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_VIN_VALUE));
    }

    @Test
    public void anAbandonedScanCancelsAndStays() {
        activity.findViewById(R.id.vinBarcodeScan).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled scan carries no data.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);

        // The chooser stays open and reports RESULT_CANCELED.
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Presses keys of the VIN keyboard: each character is its key code ('d' = 100 deletes). */
    private void press(String keys) throws Exception {
        KeyboardView keyboard = activity.findViewById(R.id.vinKeyboardView);
        // getOnKeyboardActionListener is protected in KeyboardView, so it is reached by reflection
        // with setAccessible.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        // Each character is sent both as the primary code and as the single entry of the codes
        // array.
        for (char key : keys.toCharArray()) {
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(key, new int[]{key});
        }
    }

    @Test
    public void aTypedVinOf17CharactersIsReturnedAsManual() throws Exception {
        // Opens the typed-entry popup with its keyboard.
        activity.findViewById(R.id.typeAndCaptureVIN).performClick();
        EditText input = activity.findViewById(R.id.manualVin_input);
        View ok = activity.findViewById(R.id.manualVinOkButton);

        // "1HGCM82633A0043" plus a wrong "7" makes 16 characters, so OK stays disabled.
        press(VIN.substring(0, 15) + "7");
        assertFalse(ok.isEnabled());
        // 'd' removes the 7 and "52" completes the 17 characters of VIN, which enables OK.
        press("d" + VIN.substring(15));
        assertEquals(VIN, input.getText().toString());
        assertTrue(ok.isEnabled());
        ok.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(PreVinScanActivity.RESULT_MANUAL, shadowOf(activity).getResultCode());
        assertEquals(VIN, shadowOf(activity).getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_VIN_VALUE));
        // A typed VIN carries no image path.
        assertNull(shadowOf(activity).getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_IMG_PATH));
    }

    @Test
    public void cancelAndBackCloseTheManualEntry() {
        // Reads the fragment's view before opening it, so the same view can be checked while it is
        // shown and after it is hidden.
        View entry = activity.getSupportFragmentManager().findFragmentById(R.id.manual_vin_frag).getView();
        activity.findViewById(R.id.typeAndCaptureVIN).performClick();
        assertEquals(View.VISIBLE, entry.getVisibility());
        activity.findViewById(R.id.manualVinCancelButton).performClick();
        // Cancel hides the entry without finishing the chooser.
        assertEquals(View.GONE, entry.getVisibility());

        activity.findViewById(R.id.typeAndCaptureVIN).performClick();
        // With the popup open, the first back press only hides it; the second back press finishes
        // the chooser.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.manualPopupContainer).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpShowsTheHelpOverlay() {
        activity.findViewById(R.id.toolbar_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreVinScanHelpOverlayActivity.class.getName(), help.getComponent().getClassName());

        Activity overlay = Robolectric.buildActivity(PreVinScanHelpOverlayActivity.class, help).setup().get();
        // The overlay's background must be created from help_overlay_vin.
        assertEquals(R.drawable.help_overlay_vin,
                shadowOf(overlay.findViewById(R.id.overlayImageView).getBackground()).getCreatedFromResId());
        ((android.view.ViewGroup) overlay.findViewById(R.id.overlayImageView).getParent()).getChildAt(1).performClick();
        // Clicking the sibling after the image view closes the overlay.
        assertTrue(overlay.isFinishing());
    }
}
