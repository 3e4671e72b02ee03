/*
 * Tests the two typed-VIN screens under Robolectric, each after a manual login.
 * ManualEnterVinActivity must finish with RESULT_MANUAL and the VIN as an extra. The landscape
 * capture screen's help icon must start OverlayLandscapeActivity, whose pager holds three pages.
 * validateVIN must accept only a 17-character string of letters and digits.
 */
package com.belremex.sdk.android.vindecoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.vindecoding.ex.EnterVINManuallyLandscapeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The typed-VIN screen and the landscape capture screen's help pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryAndHelpTest {

    private static final String VIN = "1HGCM82633A004352";

    @Before
    public void loggedIn() {
        // Records a manual login before each test so the screens open in a logged-in state.
        BiometricsHelper.getInstance(RuntimeEnvironment.getApplication()).userManualLogin();
    }

    @Test
    public void verifyReturnsTheTypedVin() {
        ManualEnterVinActivity activity = Robolectric.buildActivity(ManualEnterVinActivity.class).setup().get();
        EditText vin = activity.findViewById(R.id.manual_enter_vin);
        // With 16 characters (the VIN minus its first), verify is disabled; setting all 17 lets
        // the click go through.
        vin.setText(VIN.substring(1));
        assertFalse(activity.findViewById(R.id.manual_vin_verify_button).isEnabled());
        vin.setText(VIN);
        activity.findViewById(R.id.manual_vin_verify_button).performClick();

        assertTrue(activity.isFinishing());
        // The result uses PreVinScanActivity's code and extra key, the same ones the chooser
        // itself returns.
        assertEquals(PreVinScanActivity.RESULT_MANUAL, shadowOf(activity).getResultCode());
        assertEquals(VIN, shadowOf(activity).getResultIntent().getStringExtra(PreVinScanActivity.EXTRA_VIN_VALUE));
    }

    @Test
    public void theLandscapeHelpShowsItsThreePages() {
        EnterVINManuallyLandscapeActivity screen = Robolectric.buildActivity(EnterVINManuallyLandscapeActivity.class).setup().get();
        screen.findViewById(R.id.toolbar_help).performClick();
        // Help is started as a plain activity, not for a result.
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(OverlayLandscapeActivity.class.getName(), help.getComponent().getClassName());

        // Built from the intent the screen started, so it gets the same extras.
        OverlayLandscapeActivity overlay = Robolectric.buildActivity(OverlayLandscapeActivity.class, help).setup().get();
        ViewPager pager = overlay.findViewById(R.id.help_overlay_image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Moves to the last page, index 2 of 3, before closing; the close handler is given a null
        // view.
        pager.setCurrentItem(2);
        overlay.closeOverlayLandscapeActivity(null);
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void theLandscapeScreenTakes17LettersAndDigits() {
        EnterVINManuallyLandscapeActivity screen = Robolectric.buildActivity(EnterVINManuallyLandscapeActivity.class).setup().get();
        assertTrue(screen.validateVIN(VIN));
        // Too short; the next one has 17 characters but includes a hyphen, and is also rejected.
        assertFalse(screen.validateVIN("ABC"));
        assertFalse(screen.validateVIN("1HGCM-2633A004352"));
    }
}
