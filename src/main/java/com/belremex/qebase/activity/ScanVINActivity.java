/*
 * Drives VIN capture and decoding. On creation it launches the pre-scan screen for a result, and
 * onActivityResult sends the returned barcode, QR or typed VIN to the decode handler. The decode
 * callback either forwards the vehicle matches to one of two confirm screens, chosen by a config
 * flag, or shows an error dialog or an invalid-VIN alert. Those dialogs lead back to scanning or
 * on to the address or photo screens. mVIN, isQRCode and progressDialog carry state between these
 * steps, and both the back key and a cancelled pre-scan go through the same exit prompt.
 */
package com.belremex.qebase.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.config.VinDecodeHandlerNew;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.dto.PotentialVehicleMatchesNew;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.photocapturelocalstorage.QERedFlagIntegrator;
import com.belremex.sdk.android.vindecode.DefaultCCCAPIVinDecodeHandlerNew;
import com.belremex.sdk.android.vindecoding.PreVinScanActivity;
import com.google.gson.Gson;

public class ScanVINActivity extends LogSupportActivity {

    /**
     * Log tag used only by the exception path of the decode call; the success log passes its own
     * literal.
     */
    String TAG = "ScanVINActivity";
    /**
     * Request code for the pre-scan screen; onActivityResult switches on resultCode alone and
     * never compares this value.
     */
    public static final int PHOTO_CAPTURE_RESULT = 1;

    private String companyCode;
    private String claimID;
    /**
     * Holds the VIN for the confirm intents: the first decoded match's VIN on success, otherwise
     * the raw scanned or typed value.
     */
    private String mVIN;
    /**
     * Non-null only between showProgress and hideProgress, which lets both methods use a null
     * check as their guard.
     */
    ProgressDialog progressDialog;
    /**
     * True only when the latest pre-scan result was a QR scan; it picks the intent_from_activity
     * value on the confirm intents.
     */
    boolean isQRCode;

    public final int SCAN_TYPE_CHOOSER_REQ_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing translucency and enabling system bar drawing is what lets the status bar colour
        // set below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.header_background));
        }
        // Only this first launch shows help; every later relaunch goes through the no-argument
        // overload, which passes false.
        goToPreVinScanActivity(true);
        screenAnalytics();

        markVinScreenIsReached();
    }

    private void goToPreVinScanActivity() {
        goToPreVinScanActivity(false);
    }

    private void goToPreVinScanActivity(boolean helpOnLaunch) {
        Intent intentpreVinScanActivity = new Intent(this, PreVinScanActivity.class);
        intentpreVinScanActivity.putExtra("HELP_ON_LAUNCH", helpOnLaunch);
        // The pre-scan screen's outcome comes back through onActivityResult.
        startActivityForResult(intentpreVinScanActivity, PHOTO_CAPTURE_RESULT);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; other items fall through to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void goToCCCVINDecodeServiceNew(final String vin, final String imagePath) {
        try {
            // A new handler is installed on every call, replacing whatever SDKConfigurator held
            // before.
            SDKConfigurator.setVinDecodeHandlerNew(new DefaultCCCAPIVinDecodeHandlerNew(this));
            // The last argument is true only when there is no image path, which is the
            // manual-entry case.
            SDKConfigurator.getVinDecodeHandlerNew().decodeNew(vin, false, new VinDecodeHandlerNew.OnVinDecodeNew() {
                @Override
                public void onDecodeNew(PotentialVehicleMatchesNew pvmn, MessageAndTitle messageAndTitle) {
                    // Dismissal is posted through runOnUiThread, so it runs on the UI thread
                    // whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                    if(pvmn != null) {
                        // A red flag integrator is installed only for image-backed scans and only
                        // when none is set, so an existing one is kept.
                        if (imagePath != null && SDKConfigurator.getRedFlagIntegrator() == null) {
                            SDKConfigurator.setRedFlagIntegrator(new QERedFlagIntegrator());
                        }

                        // Requires getInfos to hold at least one entry; only the first match's VIN
                        // is kept.
                        mVIN = pvmn.getInfos().get(0).getVin();
                        String jsonVal = new Gson().toJson(pvmn);
                        Log.i("ScanVINActivity", "PotentialVehicleMatches: " + jsonVal);
                        Utility.setPreferenceKeyBoolean(ScanVINActivity.this, "IS_VALID_VIN", true);

                        // Both confirm screens receive the same extras; the trim-selection config
                        // only chooses which activity opens.
                        if(ConfigLookup.trimSelectionEnabled(ScanVINActivity.this)){
                            goToConfirmVehicleNew(pvmn, imagePath);
                        }else {
                            goToConfirmVehicle(pvmn, imagePath);
                        }
                    }else{
                        // A null result whose message is exactly "error" is treated as a service
                        // failure; any other message means the VIN was rejected. messageAndTitle
                        // must be non-null here.
                        if(messageAndTitle.getMessage().equals("error")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the dialog if the activity is already finishing, since
                                    // showing a window on a finishing activity fails.
                                    if (!isFinishing()) {
                                        showErrorMessage(getString(R.string.vin_decode_fail_dialog_title),
                                                getString(R.string.vin_decode_fail_dialog_message));
                                    }
                                }
                            });

                        }else {
                            Utility.setPreferenceKeyBoolean(ScanVINActivity.this, "IS_VALID_VIN", false);
                            showInvalidVINAlert(vin);
                        }
                    }
                    // Runs after the branches above, so the confirm intent has already read the
                    // decoded VIN before this overwrites mVIN with the raw input.
                    if (vin != null && !vin.equals("")) {
                        mVIN = vin;
                    }
                }
            }, imagePath == null);
        } catch (Exception ex) {
            // Catches only exceptions thrown while installing the handler or starting the decode.
            // It closes any progress, then returns to the pre-scan screen once the popup
            // completes.
            log.e(TAG, "goToCCCVINDecodeService: ", ex);
            hideProgress();
            MessageHelper.showPopupError(this, getString(R.string.unable_to_complete_request), new OnComplete() {
                @Override
                public void complete() {
                    goToPreVinScanActivity();
                }
            });
        }
    }
    /**
     * Overload for typed VINs. The null image path makes decodeNew's last flag true and labels the
     * confirm intent as manual entry.
     */
    public void goToCCCVINDecodeServiceNew(final String vin) {
        goToCCCVINDecodeServiceNew(vin, null);
    }


    /**
     * Call Take Picture Page.
     **/
    public void goToTakePhotos() {
        Intent intent = new Intent(this, CustomerPhotoCaptureActivity.class);
        // NEW_TASK with CLEAR_TASK wipes the current task, including this activity, so back from
        // the photo screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goToVehicleAddress(){
        Intent intentVehicleAddess = new Intent(this, VehicleLocationAddressActivity.class);
        // Tells the address screen the user continued past an invalid VIN; the body type is empty
        // because nothing was decoded.
        intentVehicleAddess.putExtra("intent_from_activity",
                "invalid_vin_continued");
        intentVehicleAddess.putExtra("put_extra_body_type", "");
        startActivity(intentVehicleAddess);
    }

    /**
     * to display VIN alert
     **/
    private void showInvalidVINAlert(final String vin) {
        // Posted to the UI thread because it is reached from the decode callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanVINActivity.this);
                builder.setTitle(getString(R.string.dialog_title_invalid_vin))
                        .setMessage(getString(R.string.dialog_message_invalid_vin))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    // Keeps the rejected VIN as typed or scanned, since no decoded value exists.
                    mVIN = vin;
                    AnalyticsUtility.postEvent(AnalyticsEventType.INVALID_VIN_CONTINUED.getDesc(), AnalyticsEventType.NULL.getDesc());
                    showProgress();
                    // Both scan-success flags are cleared and the raw VIN is saved before moving
                    // on without a decode.
                    Utility.setPreferenceKeyBoolean(getApplicationContext(), "is_vin_scanned_success", false);
                    Utility.setPreferenceKeyBoolean(getApplicationContext(), "is_QR_vin_scanned_success", false);
                    Utility.saveVinValue(ScanVINActivity.this, vin);
                    // Continue goes to the address screen when that feature is configured on, and
                    // straight to photo capture otherwise.
                    if(ConfigLookup.vehicleLocationAddressEnabled(ScanVINActivity.this)){
                        goToVehicleAddress();
                    }else {
                        goToTakePhotos();
                    }
                        }
                        });
                builder.setNegativeButton(getString(R.string.text_re_enter), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    AnalyticsUtility.postEvent(AnalyticsEventType.INVALID_VIN_RETRY.getDesc(), AnalyticsEventType.NULL.getDesc());
                    // Re-enter relaunches the pre-scan screen, and its new result arrives again
                    // through onActivityResult.
                    goToPreVinScanActivity();
                        }
                        });
                AlertDialog dialog = builder.create();
                // Button styling waits for onShow because AlertDialog.getButton returns null until
                // the dialog has been created.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        AlertDialog alert = (AlertDialog) dialogInterface;
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                    }
                });
                dialog.show();
            }
        });
    }

    public void goToConfirmVehicleNew(PotentialVehicleMatchesNew pvmn, String imagePath) {
        Intent intent = new Intent(this, ConfirmVehicleActivityNew.class);
        intent.putExtra("potential_matches", pvmn);
        intent.putExtra("put_extra_vin", mVIN);
        // intent_from_activity is set in two steps: QR or scan first, then overwritten with manual
        // entry when there is no image. For example, a QR result with a null image path ends up
        // labelled intent_from_enter_vin_manual.
        if(isQRCode) {
            intent.putExtra("intent_from_activity", "intent_from_qr_scan_vin");
        }else{
            intent.putExtra("intent_from_activity", "intent_from_scan_vin");
        }

        if(imagePath != null) {
            intent.putExtra("put_extra_image_path", imagePath);
        }else{
            intent.putExtra("intent_from_activity",
                    "intent_from_enter_vin_manual");
        }

        startActivity(intent);
        // Finishing here removes this activity, so back from the confirm screen does not come back
        // to it.
        finish();
    }

    public void goToConfirmVehicle(PotentialVehicleMatchesNew pvmn, String imagePath) {
        Intent intent = new Intent(this, ConfirmVehicleActivity.class);
        intent.putExtra("potential_matches", pvmn);
        intent.putExtra("put_extra_vin", mVIN);
        // Same two-step choice of intent_from_activity as goToConfirmVehicleNew; only the target
        // activity differs.
        if(isQRCode) {
            intent.putExtra("intent_from_activity", "intent_from_qr_scan_vin");
        }else{
            intent.putExtra("intent_from_activity", "intent_from_scan_vin");
        }

        if(imagePath != null) {
            intent.putExtra("put_extra_image_path", imagePath);
        }else{
            intent.putExtra("intent_from_activity",
                    "intent_from_enter_vin_manual");
        }

        startActivity(intent);
        finish();
    }

    /**
     * Stops a second exit dialog from stacking on the first; only the two exit buttons reset it,
     * and the dialog cannot be cancelled otherwise.
     */
    private boolean exitPromptShowing = false;

    @Override
    public void onBackPressed() {
        promptToExit();
    }

    private void promptToExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.photo_capture_back_positive,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    exitPromptShowing = false;
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity.
                    finishAffinity();
                }
        });

        builder.setNegativeButton(R.string.photo_capture_back_negative,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    exitPromptShowing = false;
                    // Staying relaunches the pre-scan screen rather than leaving this activity
                    // with nothing shown.
                    goToPreVinScanActivity();
                }
        });
        builder.setMessage(R.string.photo_capture_back_message).setTitle(R.string.photo_capture_back_title);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alert = (AlertDialog) dialogInterface;
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
            }
        });

        // A dialog is built on every call but shown only when none is already up; the flag is then
        // set whether or not this one was shown.
        if (!exitPromptShowing) {
            dialog.show();
        }
        exitPromptShowing = true;
    }

    private void screenAnalytics(){
        // The event name joins the VINSCAN and SCREEN descriptions with an underscore.
        AnalyticsUtility.postEvent(AnalyticsEventType.VINSCAN.getDesc()+"_"+AnalyticsEventType.SCREEN.getDesc(), AnalyticsEventType.NULL.getDesc());
    }

    private void showErrorMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (progressDialog != null) {
                            progressDialog.hide();
                        }
                        // Only OK records manual-entry status before relaunching the pre-scan
                        // screen; Cancel just relaunches it.
                        Utility.setVINEnterManualStatus(getApplicationContext());

                        goToPreVinScanActivity();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (progressDialog != null) {
                            progressDialog.hide();
                        }
                        goToPreVinScanActivity();
                    }
                });
        builder.setMessage(message).setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alert = (AlertDialog) dialogInterface;
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
            }
        });
        dialog.show();
    }

    /**
     * Show progress bar.
     **/
    public void showProgress() {
        // Creates and shows the dialog only when none exists, so repeated calls while it is up do
        // nothing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_loading_text));
            progressDialog.show();
        }
    }

    /**
     * Hide progress bar.
     **/
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgress create a fresh dialog.
            progressDialog = null;
        }
    }

    private void markVinScreenIsReached(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                getString(R.string.shared_pref_key), 0);
        // Written only the first time, so the key acts as a presence marker; its value is the key
        // string itself, and commit writes it synchronously.
        if(!prefs.contains(getString(R.string.shared_pref_key_for_vin_screen))){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.shared_pref_key_for_vin_screen), getString(R.string.shared_pref_key_for_vin_screen));
            editor.commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on every result so that an earlier QR scan does not mark a later barcode or manual
        // result as QR.
        isQRCode = false;
        // Result codes other than the four handled here are ignored, and this activity stays open.
        switch (resultCode) {
            case PreVinScanActivity.RESULT_SCANNED_QR:
                isQRCode = true;
                // QR code results are handled like a scanned VIN
            case PreVinScanActivity.RESULT_SCANNED_BARCODE: {
                String vin = null;
                String imagePath = null;
                // Without result data, vin and imagePath stay null and the decode still runs with
                // a null VIN.
                if(data != null){
                    vin = data.getStringExtra("VIN_VALUE");
                    imagePath = data.getStringExtra("IMG_PATH");
                }
                if (Utility.isInternetConnected(this)) {
                    // Only a non-empty image path is saved; the decode still receives the value as
                    // returned.
                    if(imagePath != null && !"".equals(imagePath)) {
                        Utility.saveVINImagePath(ScanVINActivity.this, imagePath);
                    }
                    mVIN = vin;
                    // Progress is shown before the request is started, so that the callback's
                    // hideProgress, or the set-up failure's, closes it.
                    showProgress();
                    goToCCCVINDecodeServiceNew(vin, imagePath);
                } else {
                    // When offline, no decode starts; OK sends the user back to the pre-scan
                    // screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    goToPreVinScanActivity();
                                }
                            });
                    builder.setMessage(R.string.internet_connection_unavailable);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
            }

            case PreVinScanActivity.RESULT_MANUAL:
                // Typed VINs skip the connectivity check and the progress dialog, and a result
                // without data is ignored.
                if (data != null) {
                    String vin = data.getStringExtra("VIN_VALUE");
                    goToCCCVINDecodeServiceNew(vin);
                }
                break;

            case RESULT_CANCELED:
                // Cancelling the pre-scan screen asks whether to exit; declining relaunches it.
                promptToExit();
                break;
        }
    }

}
