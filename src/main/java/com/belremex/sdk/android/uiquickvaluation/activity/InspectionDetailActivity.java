/*
 * Walks the user through one salvage inspection and keeps each step's progress across leaving the
 * screen. Two step flags and the owning assignment id live in a private preferences file, and the
 * other completion flags are read through SalvorDataUtil. onCreate wipes all of it when a
 * different assignment is opened. Each step's screen reports back through onActivityResult, and
 * onResume works out again which step buttons are enabled, each needing all earlier steps. The
 * vehicle step sends the scanned VIN to the vehicle service and hands the matches to a confirm
 * screen. The options step registers a handler that fetches this assignment's options, and submit
 * sends the selected options and the odometer reading.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroup;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;
import com.belremex.sdk.android.domain.salvor.OptionSubmitValueSalvor;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.domain.salvor.SubmitOptionResponse;
import com.belremex.sdk.android.domain.stp.StdVehicle;
import com.belremex.sdk.android.domain.stp.StdVehicles;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SalvorGetOptionRequest;
import com.belremex.sdk.android.servicesquickvaluation.SalvorAssignmentClient;
import com.belremex.sdk.android.servicesquickvaluation.StpVehicleClient;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.InspectionDateFormatter;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvMessageHelper;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;
import com.belremex.sdk.android.vindecoding.VinDecodeOptions;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One inspection and its steps, each opened when the one before is done: the lot check, the
 * vehicle (matches decoded from the VIN scanned or typed, with its VIN photo), the odometer, the
 * equipment options (fetched from the salvor service) and the submission of the options and
 * reading to the salvor service. Opening another inspection starts its steps afresh.
 */
public class InspectionDetailActivity extends LogSupportActivity {
    /**
     * Extra key under which the inspection arrives as a Serializable; onCreate needs it to be
     * present.
     */
    public static final String INTENT_INSPECTION_DETAILS = "INTENT_INSPECTION_DETAILS";
    /**
     * Request code of the lot screen. A result code from that screen equal to this value is also
     * read as a lot match.
     */
    public static final int REQUEST_LOT = 6;
    /**
     * Request code of the vehicle confirm screen. Its result isn't read here; onResume takes the
     * vehicle step's completion from SalvorDataUtil.
     */
    public static final int REQUEST_VEHICLE = 11;
    public static final int REQUEST_OPTIONS = 33;
    private static final String TAG = "InspectionDetail";
    /**
     * Preference keys: the assignment the stored progress belongs to, and the two step flags this
     * screen sets itself.
     */
    private static final String KEY_ASSIGNMENT = "ASSIGNMENT_ID";
    private static final String KEY_LOT_MATCHED = "LOT_MATCHED";
    private static final String KEY_OPTIONS_REVIEWED = "OPTIONS_REVIEWED";

    private SalvageAssignment inspection;
    /**
     * A single preferences file holds the progress of whichever inspection was opened last, so it
     * has to be reset when the assignment changes.
     */
    private SharedPreferences progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_detail);
        inspection = (SalvageAssignment) getIntent().getSerializableExtra(INTENT_INSPECTION_DETAILS);
        progress = getSharedPreferences(SalvorDataUtil.INSPECTION_PREFERENCES, MODE_PRIVATE);
        // With no stored id the read gives -1, so a device opening its first inspection starts
        // afresh. Reopening the same inspection keeps its progress.
        if (progress.getLong(KEY_ASSIGNMENT, -1) != inspection.getAssignmentId()) {
            startAfresh();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.title_inspection_detail);
        ((TextView) findViewById(R.id.inspection_ymm)).setText(InspectionDateFormatter.getYmmStr(inspection));
        ((TextView) findViewById(R.id.inspection_claim)).setText(inspection.getCustClmRefId());
        ((TextView) findViewById(R.id.inspection_lot)).setText(String.valueOf(inspection.getSlvgVndrLotNum()));
        findViewById(R.id.step_lot).setOnClickListener(v -> startActivityForResult(
                new Intent(this, ScanLotActivity.class).putExtra(INTENT_INSPECTION_DETAILS, inspection), REQUEST_LOT));
        // Starts a barcode scan in the VIN capture screen with the barcode image turned on, so the
        // scan can return an image path along with the VIN. The result arrives in
        // onActivityResult.
        findViewById(R.id.step_vehicle).setOnClickListener(v -> new IntentIntegrator(this).setCaptureActivity(ScanVinSalvorActivity.class)
                .setDesiredBarcodeFormats(VinDecodeOptions.vincodes()).setBarcodeImageEnabled(true).initiateScan());
        findViewById(R.id.step_odometer).setOnClickListener(v -> startActivity(new Intent(this, TakePhotoSalvorActivity.class)
                .putExtra("TAKE_PHOTO_KEY", SalvorDataUtil.getOdometerPhotoCollectionKey(this))));
        findViewById(R.id.step_options).setOnClickListener(v -> {
            // Registered before the review screen starts, so the handler already points at this
            // inspection when options are requested.
            SDKConfigurator.setEquipmentOptionsHandler(handler -> fetchOptions(handler));
            startActivityForResult(new Intent(this, ReviewFeaturesActivity.class), REQUEST_OPTIONS);
        });
        findViewById(R.id.step_submit).setOnClickListener(v -> submit());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag needs all the flags before it. With the lot matched and the VIN done but no
        // odometer, only the vehicle and odometer buttons are enabled among the later steps.
        // Submit stays off once SalvorDataUtil reports the options submitted. This runs on every
        // return to the screen, after onActivityResult has stored its flag.
        boolean lot = progress.getBoolean(KEY_LOT_MATCHED, false);
        boolean vin = lot && SalvorDataUtil.getVinComplete(this);
        boolean odometer = vin && SalvorDataUtil.getOdometerComplete(this);
        boolean options = odometer && progress.getBoolean(KEY_OPTIONS_REVIEWED, false);
        boolean submitted = SalvorDataUtil.getOptionsComplete(this);
        findViewById(R.id.step_vehicle).setEnabled(lot);
        findViewById(R.id.step_odometer).setEnabled(vin);
        findViewById(R.id.step_options).setEnabled(odometer);
        findViewById(R.id.step_submit).setEnabled(options && !submitted);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for any request code but the scanner's own, so the lot
        // and options results fall through to the branches below.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null && scan.getContents() != null) {
            decodeVehicle(scan.getContents(), scan.getBarcodeImagePath());
        } else if (requestCode == REQUEST_LOT && resultCode == REQUEST_LOT) {
            progress.edit().putBoolean(KEY_LOT_MATCHED, true).apply();
        } else if (requestCode == REQUEST_LOT && resultCode == RESULT_OK) {
            // a scanned lot number comes back as the scan; it must match as a typed one does
            if (String.valueOf(inspection.getSlvgVndrLotNum()).equals(data.getStringExtra(Intents.Scan.RESULT))) {
                // The comparison is on strings, so the scan must equal the lot number's decimal
                // form: lot 12345 matches "12345" but not "012345".
                progress.edit().putBoolean(KEY_LOT_MATCHED, true).apply();
            } else {
                MessageHelper.showPopupError(this, getString(R.string.mismatch_dialog_message));
            }
        } else if (requestCode == REQUEST_OPTIONS && resultCode == ReviewFeaturesActivity.RESULT_OPTIONS_SUBMITTED) {
            // Only the options screen's submitted result marks the options reviewed. A cancel or
            // any other result leaves the progress as it was.
            progress.edit().putBoolean(KEY_OPTIONS_REVIEWED, true).apply();
        }
    }

    private void startAfresh() {
        // Editor.clear is applied before the puts of the same edit whatever the call order, so the
        // new assignment id stays while the old flags go.
        progress.edit().clear().putLong(KEY_ASSIGNMENT, inspection.getAssignmentId()).apply();
        // The previous inspection's stored data goes too: its options, its vehicle matches, and
        // its VIN and odometer photo collections.
        SalvorDataUtil.deleteKey(this, QuickValPhotoCaptureConfigurator.getOptionKey(this));
        SalvorDataUtil.deleteKey(this, "SALVOR_VEHICLE_MATCHES");
        SalvorDataUtil.deleteKey(this, SalvorDataUtil.getVinPhotoCollectionKey(this));
        SalvorDataUtil.deleteKey(this, SalvorDataUtil.getOdometerPhotoCollectionKey(this));
    }

    private ENV env() {
        return ENVFactory.getInstance(this).getSHARED_ENV();
    }

    /**
     * The vehicles the VIN scanned or typed decodes to are the matches the salvor confirms; a
     * scanned VIN's frame is its photo.
     */
    private void decodeVehicle(String vin, String imagePath) {
        new StpVehicleClient(env()).getStdVehicle(vin, new BaseCCCAPIRequestCallback<StdVehicles>() {
            @Override
            public TypeReference<StdVehicles> getSuccessTypeReference() {
                return new TypeReference<StdVehicles>() { };
            }

            @Override
            public void onSuccess(StdVehicles response) {
                // Builds one SelectedVehicleInfo for each decoded vehicle, each carrying the
                // scanned VIN. Two vehicles for one VIN give the confirm screen two candidates.
                List<SelectedVehicleInfo> infos = new ArrayList<>();
                for (StdVehicle vehicle : response.getStdVehicle()) {
                    SelectedVehicleInfo info = new SelectedVehicleInfo();
                    info.setVin(vin);
                    info.setYear(String.valueOf(vehicle.getYear()));
                    info.setMakeDesc(vehicle.getMakeName());
                    info.setModel(vehicle.getModelName());
                    info.setBodyTypeCode(vehicle.getBodyStyleCode());
                    info.setStandardVehicleId(vehicle.getStandardVehicleId());
                    info.setEngineName(vehicle.getEngineName());
                    infos.add(info);
                }
                PotentialVehicleMatches matches = new PotentialVehicleMatches();
                matches.setInfos(infos);
                // The matches, the VIN and the scan's image path go to the confirm screen under
                // these keys.
                startActivityForResult(new Intent(InspectionDetailActivity.this, ConfirmVehicleSalvorActivity.class)
                        .putExtra("potential_matches", matches).putExtra("put_extra_vin", vin)
                        .putExtra("put_extra_image_path", imagePath), REQUEST_VEHICLE);
            }

            @Override
            public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error) {
                showError(restErrorResponse);
            }
        });
    }

    private void fetchOptions(OnHandlerCompletion<EquipmentOptions, RESTErrorResponse> handler) {
        // The request identifies the assignment by the inspection's company code and its id as a
        // string, and asks for English text.
        SalvorGetOptionRequest request = new SalvorGetOptionRequest();
        request.setClientID(inspection.getCompanyCode());
        request.setAssignmentID(String.valueOf(inspection.getAssignmentId()));
        request.setLanguageCode("en");
        try {
            new SalvorAssignmentClient(env()).getOptions(request, new BaseCCCAPIRequestCallback<EquipmentOptions>() {
                @Override
                public TypeReference<EquipmentOptions> getSuccessTypeReference() {
                    return new TypeReference<EquipmentOptions>() { };
                }

                @Override
                public void onSuccess(EquipmentOptions result) {
                    // Both outcomes go to the handler passed in, and a failure passes on only the
                    // parsed error.
                    handler.onSuccess(result);
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error) {
                    handler.onFailure(restErrorResponse);
                }
            });
        } catch (Exception e) {
            // A request that cannot be sent is rethrown unchecked, so it reaches whoever called
            // the handler instead of the handler's failure path.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Sends the selected option codes and the odometer reading; a success closes the inspection's
     * steps.
     */
    private void submit() {
        // The submission is built from the inspection's assignment id and company code plus the
        // odometer reading stored by the odometer step.
        OptionSubmitValueSalvor value = new OptionSubmitValueSalvor();
        value.setAssignmentId(inspection.getAssignmentId());
        value.setCompanyCode(inspection.getCompanyCode());
        value.setOdometer(SalvorDataUtil.retrieveOdometer(this));
        List<String> codes = new ArrayList<>();
        try {
            EquipmentOptions options = DataService.getInstance(this).getPersistenceService()
                    .find(QuickValPhotoCaptureConfigurator.getOptionKey(this), EquipmentOptions.class);
            // Collects the codes of selected items across all groups in order. If group A has X
            // selected and Y not, and group B has Z selected, the result is [X, Z].
            for (OptionGroup group : options.getOptionGroups()) {
                for (OptionGroupItem item : group.getOptions()) {
                    if (item.isSelected()) {
                        codes.add(item.getOptionCode());
                    }
                }
            }
            value.setOptions(codes);
            new SalvorAssignmentClient(env()).submitOptions(value, new BaseCCCAPIRequestCallback<SubmitOptionResponse>() {
                @Override
                public TypeReference<SubmitOptionResponse> getSuccessTypeReference() {
                    return new TypeReference<SubmitOptionResponse>() { };
                }

                @Override
                public void onSuccess(SubmitOptionResponse response) {
                    // Recorded before closing so that onResume keeps submit disabled if this
                    // inspection is opened again.
                    SalvorDataUtil.saveOptionsComplete(InspectionDetailActivity.this);
                    finish();
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error) {
                    showError(restErrorResponse);
                }
            });
        } catch (Exception e) {
            // Any exception while reading the stored options or sending the request ends here in a
            // popup, and the screen stays open.
            log.e(TAG, "submit: " + e.getMessage(), e);
            MessageHelper.showPopupError(this, e);
        }
    }

    /**
     * Shared by the decode and submit failures.
     */
    private void showError(RESTErrorResponse error) {
        MessageHelper.showPopupError(this, QvMessageHelper.getMessageAndTitle(this, error));
    }
}
