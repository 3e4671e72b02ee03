package com.belremex.sdk.android.vindecoding.ex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belremex.sdk.android.common.ext.VinValidator;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.vindecoding.OverlayLandscapeActivity;
import com.belremex.sdk.android.vindecoding.fragment.EnterVINManuallyFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike the portrait activity, this one checks VINs with validateVIN, closes the entry box
 * whatever the hooks return, opens the landscape help overlay and posts analytics events.
 */
public class EnterVINManuallyLandscapeActivity extends ToolbarCaptureActivity implements EnterVINManuallyFragment.ManualVinSubmit {

    protected VinValidator validator = new VinValidator();
    protected EnterVINManuallyFragment enterVINManuallyFragment;
    private long timeSlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     // The screen event is posted once per creation, not on each resume.
     screenAnalytics();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timeSlot = System.currentTimeMillis();
    }

    /**
     * Adds the footer elements to the footer layout.
     *
     * @param layoutResId The footer layout ID.
     */
    @Override
    protected void addFooterElements(int layoutResId) {

        // Get an instance of the enter VIN manually fragment
        enterVINManuallyFragment = new EnterVINManuallyFragment();

        // Now add the fragment to the footer element in the layout
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(layoutResId, enterVINManuallyFragment);

        // Attach the fragment and make sure it has been added to the activity
        ft.commit();

        View footer = findViewById(layoutResId);
        footer.setVisibility(View.VISIBLE);
    }

    /**
     * Bring up the manual VIN text boxes to let the user enter a VIN manually.
     */
    public void manualVin(View v) {

        enterVINManuallyFragment.manualVin(v);
    }

    @Override
    public void onBackPressed() {

        if (enterVINManuallyFragment != null && enterVINManuallyFragment.vinKeyboardIsOpen())
            enterVINManuallyFragment.dismissManualVin();
        else
            super.onBackPressed();
    }

    @Override
    public void launchHelpOverlay() {
        // Launch the help overlay
        helpOverlayAnalytics();
            // This opens the landscape overlay instead of the base class's portrait one.
            startActivity(new Intent(this, OverlayLandscapeActivity.class));
    }

    @Override
    protected void helpOverlayAnalytics() {

        // The event path is the VINSCAN description, an underscore and the HELP_OVERLAY
        // description.
        String eventPath = AnalyticsEventType.VINSCAN.getDesc() + "_" + AnalyticsEventType.HELP_OVERLAY.getDesc();

        AnalyticsUtility.postEvent(eventPath, AnalyticsEventType.NULL.getDesc());

    }

    private void screenAnalytics() {

        String eventPath = AnalyticsEventType.VINSCAN.getDesc() + "_" + AnalyticsEventType.SCREEN.getDesc();

        AnalyticsUtility.postEvent(eventPath, AnalyticsEventType.NULL.getDesc());
    }

    @Override
    public void onVinSubmit(String vin) {

        // The hook return values are ignored here, because the entry box is always dismissed
        // below.
        if(validateVIN(vin)) {
            onValidVin(vin);
        } else {
            onInvalidVin(vin);
        }
        // Hide the keyboard, return the scanner to normal QR scanning mode
        enterVINManuallyFragment.dismissManualVin();

    }

    /**
     * Accepts exactly 17 ASCII letters or digits and does no further VIN check. "ABC" fails on
     * length, and 17 characters containing '-' fail the pattern. A null vin throws at matcher().
     */
    public boolean validateVIN(String vin) {
        Pattern pat = Pattern.compile("^[a-zA-Z0-9]*$");
        Matcher m = pat.matcher(vin);
        boolean lengthValid = false;
        if (vin.length() == 17) {
            lengthValid = true;
        }
        return (m.matches() && lengthValid);
    }

    /**
     * Called after the VIN has been verified as a valid VIN.  This event provides the ability to
     * do additional validation of the entered VIN and communicate to the user as to what to do next.
     *
     * @param vin The entered VIN
     * @return true if the VIN-entered box should be dismissed, false otherwise
     */
    public boolean onValidVin(String vin) {
        return true;
    }

    /**
     * Called after the VIN has been validated as an invalid VIN.  This event provides the ability to
     * communicate to the user what to do next.
     *
     * @param vin The entered VIN
     * @return true if the VIN-entered box should be dismissed, false otherwise
     */
    public boolean onInvalidVin(String vin) {
        return true;
    }

    /**
     * Called when the user cancels the enter manual VIN without submitting a value.
     */
    public void onCancelled() {

    }
}
