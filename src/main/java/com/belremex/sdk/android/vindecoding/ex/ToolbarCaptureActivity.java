/*
 * Hosts the zxing capture view under a custom toolbar that has a flash toggle and a help overlay
 * launcher, plus header and footer hooks for subclasses to fill. onCreate builds the toolbar and
 * calls the hooks, then creates a CaptureManager from the launching intent and starts decoding.
 * Lifecycle callbacks are forwarded to the CaptureManager. Between onStart and onStop the activity
 * is registered on the torch event bus, so TORCH_ON and TORCH_OFF events switch the torch. The
 * flash label text also serves as the current torch state that toggleFlash reads and flips.
 */
package com.belremex.sdk.android.vindecoding.ex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.FLASH_MODE;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.vindecoding.OverlayActivity;
import com.belremex.sdk.android.vindecoding.R;
import com.google.zxing.client.android.CaptureManager;
import com.google.zxing.client.android.DecoratedBarcodeView;

/**
 * This activity provides a means to present the camera for capturing QR Code barcodes and decoding
 * the data into a Vehicle Identification Number.
 */
public class ToolbarCaptureActivity extends LogSupportActivity {

    protected Toolbar toolbar;
    protected CaptureManager capture;
    protected DecoratedBarcodeView barcodeScannerView;
    protected TextView flashText;
    protected boolean firstTime = true;
    protected LinearLayout flashTextLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_capture);

        setTitle("");

        toolbar = (Toolbar) findViewById(R.id.toolbar_vindecode);
        toolbar.setTitle("");

        String title = getString(R.string.vin_scan_toolbar_title);
        TextView toolbarLogo = (TextView) toolbar.findViewById(R.id.toolbar_logo);
        toolbarLogo.setText(title);
        // Appending " Heading" makes screen readers announce the logo text together with that
        // word.
        toolbarLogo.setContentDescription(toolbarLogo.getText().toString() + " Heading");


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        flashText = (TextView) toolbar.findViewById(R.id.toolbar_flash_text);
        flashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash();
            }
        });

        final ImageView flashIcon = (ImageView) toolbar.findViewById(R.id.toolbar_flash);

        // These setters take pixels, so the tap target is at least 44 by 44 pixels whatever the
        // screen density.
        flashIcon.setMinimumWidth(44);
        flashIcon.setMinimumHeight(44);

        flashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash();
            }
        });


        flashTextLayout = (LinearLayout) toolbar.findViewById(R.id.flashTextLayout);

        toolbar.findViewById(R.id.flashTextLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        toolbar.findViewById(R.id.flashTextLayout).setContentDescription(flashIcon.getContentDescription().toString()+" "+flashText.getText().toString()
                + " Button");

        flashTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flashText != null) {

                    toggleFlash();

                }

                // toggleFlash has already set flashText's description to "Flash ON" or "Flash
                // OFF", and that value is copied here with " Button" appended.
                flashTextLayout.setContentDescription(flashText.getContentDescription().toString() + " Button");

            }
        });

        ImageView helpOverlay = toolbar.findViewById(R.id.toolbar_help);

        // The help icon gets an accessibility label only when the layout shows it; otherwise it is
        // made unfocusable so focus navigation skips it.
        if (getToolbar().findViewById(R.id.toolbar_help).getVisibility() == View.VISIBLE) {
            getToolbar().findViewById(R.id.toolbar_help).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getToolbar().findViewById(R.id.toolbar_help).setContentDescription("Help Overlay");
        } else {
            getToolbar().findViewById(R.id.toolbar_help).setFocusable(false);
        }

        helpOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHelpOverlay();
            }
        });

        // The hooks run before the scanner view is set up, so subclasses such as
        // EnterVINManuallyActivity can place their footer fragment before decoding starts.
        addHeaderElements(R.id.vin_decode_header);
        addFooterElements(R.id.vin_decode_footer);

        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        capture = new CaptureManager(this, barcodeScannerView);
        // The CaptureManager takes its scan settings, such as those set through IntentIntegrator,
        // from the launching intent, along with any saved state; decode then starts scanning.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        // Initial focus goes to the flash control only after all toolbar views have been
        // configured.
        toolbar.findViewById(R.id.flashTextLayout).setFocusable(true);
        toolbar.findViewById(R.id.flashTextLayout).setFocusedByDefault(true);
        toolbar.findViewById(R.id.flashTextLayout).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        toolbar.findViewById(R.id.flashTextLayout).requestFocus();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Adds the header elements to the header layout.
     *
     * @param layoutResId The header layout ID.
     */
    protected void addHeaderElements(int layoutResId) {

    }

    /**
     * Adds the footer elements to the footer layout.  For this default implementation, no footer
     * elements are added.  However, in the sub-class implementation, the content that includes
     * the 'Enter VIN manually' is added to the footer.
     *
     * @param layoutResId The footer layout ID.
     */
    protected void addFooterElements(int layoutResId) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so torch events are delivered only while the
        // activity is started.
        CommonEventBus.vinDecodeCameraTorchEventBus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The capture manager must follow the activity's resume and pause so the scanner view
        // resumes and pauses with it.
        capture.onResume();
        if (firstTime) {
            firstTime = false;
        }

        // Runs on every resume and pins the footer to the bottom centre after subclasses have
        // added their content.
        reAlignEnterManualButton();
    }

    protected void reAlignEnterManualButton() {

        View footerLayout = findViewById(R.id.vin_decode_footer);
        if (footerLayout != null) {

            // These new params replace any set by the layout, and their rules take effect only if
            // the footer's parent is a RelativeLayout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerLayout.setLayoutParams(lp);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonEventBus.vinDecodeCameraTorchEventBus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the capture manager store its own state so initializeFromIntent can restore it from
        // savedInstanceState.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed to onBackPressed, so subclass overrides, such as closing the
        // manual VIN keyboard, apply to it too.
        this.onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key; if it consumes the key, the default
        // handling is skipped.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Event listener that is triggered when an event that is published has a matching
     * object type listener.
     */
    public void onEventMainThread(MainThreadEvent event) {

        if (barcodeScannerView == null)
            return;

        // Events that arrive before the scanner view exists are ignored by the guard above, and
        // types other than TORCH_ON and TORCH_OFF change nothing.
        switch (event.getType()) {
            case TORCH_ON:
                barcodeScannerView.setTorchOn();
                break;
            case TORCH_OFF:
                barcodeScannerView.setTorchOff();
                break;
        }
    }

    /** Toggles the camera flash for the camera. */
    protected void toggleFlash() {

        // The label shows the current state, so "ON" turns the torch off, and a label of "OFF"
        // becomes "ON" and turns it on. The label must match a FLASH_MODE constant name exactly or
        // valueOf throws IllegalArgumentException.
        FLASH_MODE mode = FLASH_MODE.valueOf(flashText.getText() != null ? flashText.getText().toString() : "ON");

        if (mode == FLASH_MODE.ON) {

            flashText.setText(FLASH_MODE.OFF.toString());
            flashText.setContentDescription("Flash OFF");
            flashTextLayout.setContentDescription("Flash OFF");

            barcodeScannerView.setTorchOff();

        } else {

            flashText.setText(FLASH_MODE.ON.toString());
            flashText.setContentDescription("Flash ON");
            flashTextLayout.setContentDescription("Flash ON");

            barcodeScannerView.setTorchOn();
        }

        // Posted after every toggle, in either direction.
        flashChangeAnalytics();
    }

    /**
     * Empty hook called from launchHelpOverlay; EnterVINManuallyLandscapeActivity overrides it to
     * post an analytics event.
     */
    protected void helpOverlayAnalytics() {

    }

    protected void flashChangeAnalytics() {

        // The path joins the VINSCAN and FLASH_CHANGE descriptions with an underscore, and NULL's
        // description is posted as the second argument.
        String eventPath = AnalyticsEventType.VINSCAN.getDesc() + "_" + AnalyticsEventType.FLASH_CHANGE.getDesc();

        AnalyticsUtility.postEvent(eventPath, AnalyticsEventType.NULL.getDesc());

    }

    public void launchHelpOverlay() {

        // Launch the help overlay
        helpOverlayAnalytics();
        // The analytics hook runs before the overlay starts; the landscape subclass overrides this
        // method to open OverlayLandscapeActivity instead.
        startActivity(new Intent(this, OverlayActivity.class));
    }

    protected void toggleQRCodeUI(boolean isQrCode) {

        DecoratedBarcodeView barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        ImageView redImage = (ImageView) findViewById(R.id.vin_scan_red_image);
        View redLine = findViewById(R.id.lot_scan_red_line);

        // QR mode shows the red image and hides the red line, and other modes do the reverse; both
        // views must be in the layout, or findViewById returns null and setVisibility throws.
        if (isQrCode) {
            redImage.setVisibility(View.VISIBLE);
            redLine.setVisibility(View.GONE);
        } else {
            redImage.setVisibility(View.GONE);
            redLine.setVisibility(View.VISIBLE);
        }
    }
}
