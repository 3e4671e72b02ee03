/*
 * Runs a camera barcode scan screen. onCreate inflates the layout and wires a custom toolbar whose
 * back, flash and help controls finish the activity, toggle the torch or open a help overlay. It
 * then builds a CaptureManager over the scanner view and starts decoding. The lifecycle methods
 * forward resume, pause, destroy and state saving to that manager, while onStart and onStop
 * register and unregister the activity on a torch event bus handled by onEventMainThread. The
 * flash state is kept in the flash label text, which toggleFlash reads back on each tap.
 * Subclasses extend the screen through the empty header, footer and help analytics hooks, or by
 * overriding onCreate after calling it.
 */
package com.belremex.sdk.android.vindecoding.ex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.belremex.sdk.android.vindecoding.PreVinScanHelpOverlayActivity;
import com.belremex.sdk.android.vindecoding.R;
import com.google.zxing.client.android.CaptureManager;
import com.google.zxing.client.android.DecoratedBarcodeView;

public class ToolbarCaptureNewBarcodeActivity extends LogSupportActivity {

    protected Toolbar toolbar;
    protected TextView flashText;
    protected CaptureManager capture;
    protected DecoratedBarcodeView barcodeScannerView;
    /**
     * Starts true, is set to false by the first onResume, and later resumes leave it false.
     */
    protected boolean firstTime = true;
    protected Button backText;
    protected LinearLayout backLayout;
    protected LinearLayout flashTextLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_capture_new);
        setTitle("");

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        // The VIN guide image starts hidden; toggleQRCodeUI can show it again.
        barcodeScannerView.findViewById(R.id.vin_scan_red_image).setVisibility(View.GONE);

        ((TextView) barcodeScannerView.findViewById(R.id.zxing_status_view)).setText(R.string.scanning_text);
        ((TextView) barcodeScannerView.findViewById(R.id.zxing_status_view)).setFocusable(true);
        ((TextView) barcodeScannerView.findViewById(R.id.zxing_status_view)).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        ((TextView) barcodeScannerView.findViewById(R.id.zxing_status_view)).setContentDescription("Scanning");

        findViewById(R.id.vin_scan_new_barcode).setVisibility(View.VISIBLE);
        barcodeScannerView.setContentDescription(this.getResources().getString(R.string.zxing_msg_default_status));
        toolbar = findViewById(R.id.toolbar_vindecode);
        toolbar.setTitle("");

        TextView logo = toolbar.findViewById(R.id.toolbar_logo);
        flashTextLayout = toolbar.findViewById(R.id.flashTextLayout);
        backLayout = toolbar.findViewById(R.id.backLayout);
        backLayout.setContentDescription("Back Button");
        logo.setText(getString(R.string.vin_scan_toolbar_title));
        // The spoken label is the title text plus " Heading", so a title T is read as "T Heading".
        logo.setContentDescription(logo.getText().toString() + " Heading");

        // setSupportActionBar must come before the getSupportActionBar calls below, which rely on
        // the toolbar being installed as the action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        backText = toolbar.findViewById(R.id.toolbar_back_text);
        // The back text and the back layout both finish the activity, so a tap anywhere in the
        // back area closes the scanner.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flashText = toolbar.findViewById(R.id.toolbar_flash_text);
        // The flash label, the flash icon and the flash layout all call toggleFlash, so every tap
        // flips the same label-held state.
        flashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash();
            }
        });

        ImageView flashIcon = toolbar.findViewById(R.id.toolbar_flash);
        flashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash();
            }
        });

        flashTextLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Built once from the label text at startup, so a label of ON gives "Flash ON Button";
        // later taps replace it.
        flashTextLayout.setContentDescription("Flash " + flashText.getText().toString() + " Button");
        flashTextLayout.setFocusable(true);

        flashTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
                // This runs after toggleFlash, so it overwrites the layout description toggleFlash
                // just set. Turning the torch off gives "Flash OFF " plus " Button", which is
                // "Flash OFF  Button" with two spaces.
                flashTextLayout.setContentDescription(flashText.getContentDescription().toString() + " Button");
            }
        });

        ImageView help = toolbar.findViewById(R.id.toolbar_help);
        LinearLayout addIconsLayout = toolbar.findViewById(R.id.additional_icons);
        // A hidden help icon is taken out of the accessibility focus order. (isShown would be
        // false here for every icon, as the window is not attached yet in onCreate.)
        if (toolbar.findViewById(R.id.toolbar_help).getVisibility() == View.VISIBLE) {
            help.setFocusable(true);
            help.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            help.setContentDescription("Help Overlay");
        } else {
            help.setFocusable(false);
            help.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            help.clearFocus();
        }
        // The icon container is made focusable only when it exists, is visible and holds at least
        // one child; a hidden or empty container stays out of the focus order.
        if (toolbar.findViewById(R.id.additional_icons) != null && (toolbar.findViewById(R.id.additional_icons).getVisibility() == View.VISIBLE && addIconsLayout.getChildCount() > 0)) {
            toolbar.findViewById(R.id.additional_icons).setFocusable(true);
            toolbar.findViewById(R.id.additional_icons).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            toolbar.findViewById(R.id.additional_icons).setFocusable(false);
            toolbar.findViewById(R.id.additional_icons).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            toolbar.findViewById(R.id.additional_icons).clearFocus();
        }

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHelpOverlay();
            }
        });

        // Subclass hooks receive the header and footer container ids before the CaptureManager is
        // built and scanning starts.
        addHeaderElements(R.id.vin_decode_header);
        addFooterElements(R.id.vin_decode_footer);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        capture = new CaptureManager(this, barcodeScannerView);
        // initializeFromIntent reads the launch intent and any saved state before decode starts
        // scanning, so this order must be kept.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        // Read from a boolean resource, so each app build can turn the adjuster claim menu on or
        // off.
        return getResources().getBoolean(R.bool.enable_vin_scan_adj_menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity receives torch events in onEventMainThread only while it is registered,
        // which is between onStart and onStop.
        CommonEventBus.vinDecodeCameraTorchEventBus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded to the CaptureManager on every resume; onPause forwards the matching pause.
        capture.onResume();
        if (firstTime) {
            firstTime = !firstTime;
        }
        // Runs on every resume, so the footer is re-anchored each time the screen returns.
        reAlignEnterManualButton();
    }

    /**
     * Pins the footer to bottom centre at wrap-content size. These rules only take effect inside a
     * RelativeLayout parent, and a missing footer is skipped.
     */
    protected void reAlignEnterManualButton() {
        View addView = this.findViewById(R.id.vin_decode_footer);
        if (addView != null) {
            // The new params replace the old ones entirely, so any margins or rules set in the
            // layout file are dropped.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView.setLayoutParams(params);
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
    protected boolean showLogout() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and the activity default runs only when the scanner
        // view returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Only the torch follows the event; the flash label and its descriptions are left as they are.
     * Event types other than the two torch ones are ignored, and a null scanner view ends the call
     * early.
     */
    public void onEventMainThread(MainThreadEvent event) {
        if (barcodeScannerView == null) {
            return;
        }
        switch (event.getType()) {
            case TORCH_ON:
                barcodeScannerView.setTorchOn();
                break;
            case TORCH_OFF:
                barcodeScannerView.setTorchOff();
                break;
            default:
                break;
        }
    }

    protected void toggleFlash() {
        // The label text holds the flash state. It must spell a FLASH_MODE constant name, since
        // valueOf throws for anything else, and a null text counts as ON. For example, a label of
        // ON becomes OFF, the torch switches off and the flash-change event is posted.
        FLASH_MODE flashMode = FLASH_MODE.valueOf(flashText.getText() != null ? flashText.getText().toString() : "ON");

        if (flashMode == FLASH_MODE.ON) {
            // The label is written through toString and read back by valueOf, so toString must
            // match the constant name for the next tap to work.
            flashText.setText(FLASH_MODE.OFF.toString());
            flashText.setContentDescription("Flash OFF ");
            flashTextLayout.setContentDescription("Flash OFF ");
            barcodeScannerView.setTorchOff();
        } else {
            flashText.setText(FLASH_MODE.ON.toString());
            flashText.setContentDescription("Flash ON ");
            flashTextLayout.setContentDescription("Flash ON ");
            barcodeScannerView.setTorchOn();
        }
        flashChangeAnalytics();
    }

    protected void flashChangeAnalytics() {
        // The event name joins the VINSCAN and FLASH_CHANGE descriptions with an underscore, and
        // the NULL description fills the second argument.
        AnalyticsUtility.postEvent(AnalyticsEventType.VINSCAN.getDesc() + "_" + AnalyticsEventType.FLASH_CHANGE.getDesc(), AnalyticsEventType.NULL.getDesc());
    }

    public void launchHelpOverlay() {
        // This hook runs before the overlay starts and does nothing unless a subclass overrides
        // it.
        helpOverlayAnalytics();

        // open the help overlay screen
        Intent intent = new Intent(this, PreVinScanHelpOverlayActivity.class);
        startActivity(intent);
    }

    /**
     * Passing true shows the VIN red guide image and hides the lot line, and false does the
     * reverse; both views must exist in the current layout.
     */
    protected void toggleQRCodeUI(boolean vinScanner) {

        DecoratedBarcodeView view = findViewById(R.id.zxing_barcode_scanner);

        ImageView vinRedLine = (ImageView) findViewById(R.id.vin_scan_red_image);
        View lotRedLine = findViewById(R.id.lot_scan_red_line);
        if(vinScanner){
            vinRedLine.setVisibility(View.VISIBLE);
            lotRedLine.setVisibility(View.GONE);
        }else{
            vinRedLine.setVisibility(View.GONE);
            lotRedLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty hooks. onCreate passes the header and footer container ids to the first two, and
     * launchHelpOverlay calls the analytics one.
     */
    protected void addHeaderElements(int id) {}

    protected void addFooterElements(int id) {}

    protected void helpOverlayAnalytics() {}

}
