/*
 * Walks the pro flow under Robolectric after a manual login. VinDecodeProActivity starts
 * ToolbarCaptureProActivity for a result as soon as it is set up. The scanner's manual button
 * starts EnterVINManuallyProActivity, whose 17 one-character boxes enable submit only when all are
 * filled. Each result is handed back up the chain with receiveResult: from the entry screen to the
 * scanner, then from the scanner to the pro activity, which must finish with RESULT_MANUAL and the
 * VIN. A second test checks that two presses of the flash button switch the torch on and then off.
 */
package com.belremex.sdk.android.vindecoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.vindecoding.ex.EnterVINManuallyProActivity;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureProActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pro flow: the scanner at once, its manual entry of 17 boxes, the VIN back as a manual entry.
 */
@RunWith(RobolectricTestRunner.class)
public class VinDecodeProActivityTest {

    private static final String VIN = "1HGCM82633A004352";

    @Before
    public void loggedIn() {
        // Records a manual login before each test.
        BiometricsHelper.getInstance(RuntimeEnvironment.getApplication()).userManualLogin();
    }

    @Test
    public void aVinTypedInTheBoxesIsReturnedAsManual() {
        VinDecodeProActivity pro = Robolectric.buildActivity(VinDecodeProActivity.class).setup().get();
        // The scanner is started during setup, before any click.
        ShadowActivity.IntentForResult scan = shadowOf(pro).getNextStartedActivityForResult();
        assertEquals(ToolbarCaptureProActivity.class.getName(), scan.intent.getComponent().getClassName());

        // Built from the pro activity's intent, so it gets whatever extras that intent carries.
        ToolbarCaptureProActivity scanner = Robolectric.buildActivity(ToolbarCaptureProActivity.class, scan.intent).setup().get();
        scanner.findViewById(R.id.manual_vin_button).performClick();
        ShadowActivity.IntentForResult manual = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(EnterVINManuallyProActivity.class.getName(), manual.intent.getComponent().getClassName());

        EnterVINManuallyProActivity entry = Robolectric.buildActivity(EnterVINManuallyProActivity.class, manual.intent).setup().get();
        ViewGroup boxes = entry.findViewById(R.id.vin_input_container);
        // One box per VIN character, 17 in all.
        assertEquals(17, boxes.getChildCount());
        // Fills boxes 0 to 15 with one character each; with the last box empty, submit is still
        // disabled.
        for (int i = 0; i < 16; i++) {
            ((EditText) boxes.getChildAt(i)).setText(VIN.substring(i, i + 1));
        }
        assertFalse(entry.findViewById(R.id.submit_vin_button).isEnabled());
        ((EditText) boxes.getChildAt(16)).setText(VIN.substring(16));
        // The 17th box now holds the final "2", so submit goes through and the entry screen
        // finishes.
        entry.findViewById(R.id.submit_vin_button).performClick();
        assertTrue(entry.isFinishing());

        Intent typed = shadowOf(entry).getResultIntent();
        // The entry's code and intent are forwarded to the scanner, which finishes in turn.
        shadowOf(scanner).receiveResult(manual.intent, shadowOf(entry).getResultCode(), typed);
        assertTrue(scanner.isFinishing());
        // The scanner's own result is then forwarded to the pro activity.
        shadowOf(pro).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertTrue(pro.isFinishing());
        // A typed VIN comes back under the pro activity's manual code and VIN extra.
        assertEquals(VinDecodeProActivity.RESULT_MANUAL, shadowOf(pro).getResultCode());
        assertEquals(VIN, shadowOf(pro).getResultIntent().getStringExtra(VinDecodeProActivity.EXTRA_VIN_VALUE));
    }

    @Test
    public void theFlashButtonSwitchesTheTorchOfTheScannerShown() {
        // Built without an intent; only the flash wiring is checked here.
        ToolbarCaptureProActivity scanner = Robolectric.buildActivity(ToolbarCaptureProActivity.class).setup().get();
        DecoratedBarcodeView shown = scanner.findViewById(R.id.zxing_barcode_scanner);
        List<String> torch = new ArrayList<>();
        // The listener records every torch change of the view found by id, so the test shows the
        // button drives that view.
        shown.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                torch.add("on");
            }

            @Override
            public void onTorchOff() {
                torch.add("off");
            }
        });

        scanner.findViewById(R.id.flash_button).performClick();
        scanner.findViewById(R.id.flash_button).performClick();
        // Two clicks must give exactly one "on" followed by one "off".
        assertEquals(List.of("on", "off"), torch);
    }
}
