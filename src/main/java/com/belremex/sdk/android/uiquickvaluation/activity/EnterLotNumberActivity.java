/*
 * Reuses the VIN capture screen to confirm a lot number. The toolbar is retitled, its help icon
 * hidden and the QR code UI turned off. A manual-entry fragment is hosted in the footer. The
 * submitted value is parsed as a long and compared with the lot number of the inspection held by
 * ScanLotActivity. A match returns that inspection as the result and finishes, and a mismatch
 * shows an error dialog.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.uiquickvaluation.fragment.EnterLotNumberFragment;
import com.belremex.sdk.android.vindecoding.R;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureActivity;
import com.belremex.sdk.android.vindecoding.fragment.EnterVINManuallyFragment;

public class EnterLotNumberActivity extends ToolbarCaptureActivity implements EnterVINManuallyFragment.ManualVinSubmit {

    private static final String TAG = "EnterLotNumberActivity";

    private Toolbar toolbar;
    protected EnterLotNumberFragment enterLotNumberFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Toolbar views come from the vindecoding layout, so its R is imported while strings use
        // the quick-valuation R by full name.
        toolbar = findViewById(R.id.toolbar_vindecode);
        TextView header = (TextView) toolbar.findViewById(R.id.toolbar_logo);
        ImageView help = (ImageView) toolbar.findViewById(R.id.toolbar_help);
        help.setVisibility(View.GONE);
        LinearLayout flashHelpLayout = (LinearLayout) toolbar.findViewById(R.id.flashTextLayout);
        header.setText(getString(com.belremex.sdk.android.uiquickvaluation.R.string.scan_lot_number));
        header.setContentDescription(getString(com.belremex.sdk.android.uiquickvaluation.R.string.scan_lot_number) + " Heading");

        // Turns off the base capture screen's QR code UI.
        toggleQRCodeUI(false);
    }

    /**
     * Creates the manual-entry fragment in the footer container and reveals it. manualLot,
     * onVinSubmit and onBackPressed all use the field set here.
     */
    @Override
    protected void addFooterElements(int footerId) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        enterLotNumberFragment = new EnterLotNumberFragment();
        ft.add(footerId, enterLotNumberFragment);
        ft.commit();
        findViewById(footerId).setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View, as a layout onClick handler does, and forwards to the fragment.
     */
    public void manualLot(View v) {
        enterLotNumberFragment.manualLot(v);
    }

    public boolean validateLot(String vin) {
        return true;
    }

    @Override
    public void onVinSubmit(String lotNumber) {
        log.i(TAG, "scanned lot string is " + lotNumber);
        // Closes the manual-entry UI before checking the value, whatever the outcome.
        enterLotNumberFragment.dismissManualLot();
        Long lotNumLong = null;
        try {
            lotNumLong = Long.parseLong(lotNumber);
        }catch (NumberFormatException ex) {
            log.e(TAG, "onVinSubmit: ", ex);
        }
        // Both the expected lot number and the inspection returned come from ScanLotActivity's
        // static inspection view.
        if (lotNumLong != null && lotNumLong.equals(ScanLotActivity.getInspectionView().getSlvgVndrLotNum())) {
            Intent intent = new Intent(this, InspectionDetailActivity.class);
            intent.putExtra("INTENT_INSPECTION_DETAILS", ScanLotActivity.getInspectionView());
            // InspectionDetailActivity.REQUEST_LOT is passed as the result code, with the
            // inspection in the intent.
            setResult(InspectionDetailActivity.REQUEST_LOT, intent );
            finish();
        } else {
            showErrorDialog();
        }
    }

    /**
     * Back first closes an open lot keyboard; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (enterLotNumberFragment != null && enterLotNumberFragment.lotKeyboardIsOpen()) {
            enterLotNumberFragment.dismissManualLot();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Mismatch dialog: OK starts AllInspectionsActivity without finishing this screen, and Retry
     * only dismisses so another lot can be entered. Both buttons are bolded in onShow, once the
     * dialog has created them.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(com.belremex.sdk.android.common.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(EnterLotNumberActivity.this, AllInspectionsActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(com.belremex.sdk.android.common.R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setMessage(com.belremex.sdk.android.uiquickvaluation.R.string.mismatch_dialog_message)
                .setTitle(com.belremex.sdk.android.uiquickvaluation.R.string.mismatch_dialog_title);
        AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button pbutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                pbutton.setTypeface(null, Typeface.BOLD);
                Button nbutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                nbutton.setTypeface(null, Typeface.BOLD);
            }
        });
        alert.show();
    }

    /**
     * Empty body, so a call to launch the help overlay does nothing on this screen.
     */
    @Override
    public void launchHelpOverlay() {
    }
}
