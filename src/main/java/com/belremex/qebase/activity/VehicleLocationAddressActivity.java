/*
 * Runs the vehicle-location step. It picks a start screen in a navigation graph of address
 * fragments and moves between them from one continue button, then saves the chosen address. The
 * fragments share state with this activity through a ViewModel: it holds the enable state of the
 * button, the recommended-address flag and the selected address. Only after a save succeeds does
 * the flow either return RESULT_OK to a review caller or record red-flag data and launch photo
 * capture in a fresh task. The VIN, image path and body type read from the intent are used only at
 * that hand-off.
 */
package com.belremex.qebase.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.SharedVehicleAddressViewmodel;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.qebase.userhistory.UserInfoHistoryList;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.domain.claiminfo.VehicleAddress;
import com.belremex.sdk.android.photocapturelocalstorage.QERedFlagIntegrator;
import com.belremex.sdk.android.services.data.DataService;

import java.util.List;

public class VehicleLocationAddressActivity extends LogSupportActivity {

    private static final String TAG = VehicleLocationAddressActivity.class.getSimpleName();

    private String mVINVal;
    private String imagePath;
    private String bodyTypeCode;
    /**
     * Passed unchanged to the red-flag integration when moving on to photo capture.
     */
    private boolean skipVinPhotoCapture;
    private RelativeLayout mBackButton;
    /**
     * When true, the flow always starts on the confirm screen, and a successful save returns
     * RESULT_OK to the caller instead of opening photo capture.
     */
    private boolean isFromReview;
    private SharedVehicleAddressViewmodel model;
    private Button continue_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_location_address);
        Utility.setStatusBarColor(this);
        // The provider is scoped to this activity, so the model survives configuration changes and
        // can be shared with fragments hosted here.
        model = new ViewModelProvider(this).get(SharedVehicleAddressViewmodel.class);
        isFromReview = getIntent().getBooleanExtra("intent_from_review", false);
        continue_button = findViewById(R.id.continue_button);
        initTitleBar();
        // The extras must be read here, before any continue click, because goToNextScreen and
        // goToTakePhotos rely on these fields.
        getValueFromIntent();
        com.belremex.qebase.helper.Utility.addAdjusterMenu(getApplicationContext(), this, getViewToolbar(), false);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        NavController navController = navHostFragment.getNavController();
        NavInflater navInflater = navController.getNavInflater();
        NavGraph graph = navInflater.inflate(R.navigation.nav_graph);
        // The saved claim address is read from static SDK state; it decides whether the user
        // confirms an existing address or enters a new one.
        VehicleAddress vehicleAddress = SDKConfigurator.getClaimInfoResponse().getClaimInfo().getVehicleAddress();
        if (isFromReview) {
            graph.setStartDestination(R.id.confirmVehicleAddressFragment);
        } else {
            if (vehicleAddress != null && (getValidString(vehicleAddress.getAddressLine1()).trim().length() > 0 || getValidString(vehicleAddress.getAddressLine2()).trim().length() > 0)) {
                graph.setStartDestination(R.id.confirmVehicleAddressFragment);
            } else {
                graph.setStartDestination(R.id.enterVehicleAddressFragment);
            }
        }
        // The graph is set only after its start destination is chosen, so the first fragment shown
        // is the one picked above.
        navHostFragment.getNavController().setGraph(graph);
        continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The controller is looked up on each click, so the check uses whichever fragment
                // is current at that moment.
                NavController navController = Navigation.findNavController(VehicleLocationAddressActivity.this, R.id.nav_host_fragment);
                if (navController.getCurrentDestination().getId() == R.id.confirmVehicleAddressFragment) {
                    saveVehicleAddress();
                } else if (navController.getCurrentDestination().getId() == R.id.enterVehicleAddressFragment) {
                    // On the enter screen, continue moves on only when the model flags a
                    // recommended address; otherwise the click does nothing.
                    if (model.isRecomendedAddress()){
                        navController.navigate(R.id.vehicleAddressRecomendationFragment);
                    }
                } else if (navController.getCurrentDestination().getId() == R.id.vehicleAddressRecomendationFragment) {
                    // On both the confirm and recommendation screens, continue saves the address
                    // chosen in the model.
                    saveVehicleAddress();
                }
            }
        });
        // The button's enabled state follows a value the fragments publish through the shared
        // model; with this activity as lifecycle owner, updates stop once it is destroyed.
        model.getSelected().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isEnabled) {
                continue_button.setEnabled(isEnabled);
            }

        });
        TextView goBack = (TextView) findViewById(R.id.go_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back closes the whole activity rather than popping the navigation back stack.
                finish();
            }
        });
    }

    private String getValidString(String s){
        // Maps null to "" so callers can call trim and length without their own null check.
        return s!=null?s.trim():"";
    }
    private void getValueFromIntent() {
        mVINVal = getIntent().getStringExtra("put_extra_vin");
        imagePath = getIntent().getStringExtra("put_extra_image_path");
        skipVinPhotoCapture = getIntent().getBooleanExtra("skip_vin_photocapture", false);
        bodyTypeCode = getIntent().getStringExtra("put_extra_body_type");
    }

    public View getViewToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Called only after a successful save. A review caller just gets RESULT_OK; otherwise red-flag
     * data is recorded before moving to photo capture.
     */
    private void goToNextScreen() {
        if (isFromReview) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Location location = com.belremex.qebase.helper.Utility.getCurrentLocation(this);
            // An integrator is created only when an image path was supplied and none is registered
            // yet; an integrator that is already registered is used even without an image path.
            if (imagePath != null && SDKConfigurator.getRedFlagIntegrator() == null) {
                SDKConfigurator.setRedFlagIntegrator(new QERedFlagIntegrator());
            }
            if (SDKConfigurator.getRedFlagIntegrator() != null) {
                SDKConfigurator.getRedFlagIntegrator().addRedFlagIntegration(this, mVINVal, imagePath, skipVinPhotoCapture, location);
            }
            goToTakePhotos(bodyTypeCode);
        }
    }

    /**
     * Finds the history entry whose claim ID matches the current claim reference (the first match
     * wins), saves the body type, sets the VIN-scanned flag, configures photo capture and starts
     * it.
     */
    public void goToTakePhotos(String bodyType) {
        UserInfoHistory mLoginUser = null;
        UserInfoHistoryList historylist = com.belremex.qebase.helper.Utility.getLoggedUserInfoHistory(getApplicationContext());
        if (null != historylist && null != historylist.getUserInfoHistoryList()) {

            List<UserInfoHistory> mList = historylist.getUserInfoHistoryList();

            if (mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {

                    if (mList.get(i).getClaimID().equals(AppState.CLAIM_REF_ID)) {

                        mLoginUser = mList.get(i);
                        break;
                    }
                }
            }
        }

        com.belremex.qebase.helper.Utility.saveBodyType(this, bodyType);

        // The flag is set before the entry is stored below, so the stored entry carries it.
        flagUserHistoryManualEntry(mLoginUser);

        Intent i = new Intent(this, CustomerPhotoCaptureActivity.class);

        // The capture configuration is set before the capture activity starts, so the activity
        // picks up the vehicle type.
        configurePcBasedOnBodyType(this, bodyType);

        if (null != mLoginUser) {
            com.belremex.qebase.helper.Utility.storeLoggedUserInfo(getApplicationContext(),
                    mLoginUser);
        }
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from photo capture cannot
        // return to this flow.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Force the user history logged entry manual based on if its manual or barcode.
     *
     * @param mLoginUser user info
     */
    private void flagUserHistoryManualEntry(UserInfoHistory mLoginUser) {
        if (mLoginUser == null) {
            return;
        }
        // Only this exact extra value marks the VIN as manually entered; a missing or different
        // value marks it as scanned.
        if ("intent_from_enter_vin_manual".equals(getIntent().getStringExtra("intent_from_activity"))) {
            mLoginUser.setVINScanned(false);
        } else {
            mLoginUser.setVINScanned(true);
        }
    }

    /**
     * Config pc based on body type.
     *
     * @param context  the app context.
     * @param bodyType the vehicle body type.
     */
    public static void configurePcBasedOnBodyType(@NonNull Context context, @NonNull String bodyType) {
        // Compares the code against string resources in order. Each of the three truck codes maps
        // to TRUCK, and any unmatched code falls through to SEDAN.
        if (bodyType.equals(context.getString(R.string.body_type_code_coupe))) {
            QEPhotoCaptureConfigurationFactory.getInstance(context, true).setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.COUPE);
        } else if (bodyType.equals(context.getString(R.string.body_type_code_hatchback))) {
            QEPhotoCaptureConfigurationFactory.getInstance(context, true).setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.HATCHBACK);
        } else if (bodyType.equals(context.getString(R.string.body_type_code_sedan))) {
            QEPhotoCaptureConfigurationFactory.getInstance(context, true).setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SEDAN);
        } else if (bodyType.equals(context.getString(R.string.body_type_code_suv))) {
            QEPhotoCaptureConfigurationFactory.getInstance(context, true).setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SUV);
        } else if (bodyType.equals(context.getString(R.string.body_type_code_van))) {
            QEPhotoCaptureConfigurationFactory.getInstance(context, true).setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.VAN);
        } else if (bodyType.equals(context.getString(R.string.body_type_code_wagon))) {
            QEPhotoCaptureConfigurationFactory.getInstance(context, true).setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.WAGON);
        } else if (bodyType.equals(context.getString(R.string.body_type_code_truck1))
                || bodyType.equals(context.getString(R.string.body_type_code_truck2))
                || bodyType.equals(context.getString(R.string.body_type_code_truck3))) {
            QEPhotoCaptureConfigurationFactory.getInstance(context, true).setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.TRUCK);
        } else {
            // Default is sedan.
            QEPhotoCaptureConfigurationFactory.getInstance(context, true).setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SEDAN);
        }
    }

    /**
     * The screen moves on only if the save does not throw. On an exception it stays where it is,
     * the message is logged and the user is told the step did not complete.
     */
    private void saveVehicleAddress() {
        try {
            // The address saved is whatever the fragments last stored as selected in the shared
            // model.
            QeDataUtil.saveVehicleAddress(DataService.getInstance(getApplicationContext()), model.getSelectedAddress());
            goToNextScreen();
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
            Toast.makeText(this, R.string.unable_to_complete_request, Toast.LENGTH_LONG).show();
        }
    }

    private void initTitleBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //setting back button
        mBackButton = (RelativeLayout) toolbar.findViewById(R.id.toolbar_back);
        // Gives screen readers a label for the back control.
        mBackButton.setContentDescription("Back Button");
        mBackButton.setVisibility(View.VISIBLE);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtHeader = toolbar.findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.vehicle_location_title);
        // Marks the header text as a heading, so accessibility services announce it as one.
        ViewCompat.setAccessibilityDelegate(toolbar.findViewById(R.id.txtHeader), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }

}
