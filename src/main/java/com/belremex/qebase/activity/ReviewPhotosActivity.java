/*
 * Drives the screen where captured vehicle photos and videos are reviewed, the POI and vehicle
 * address can be edited, and the media is submitted. onCreate reads the retake mode from the
 * launching intent before inflating the layout, then wires the toolbar, the POI edit link and the
 * address edit link according to ConfigLookup flags. onResume recomputes whether submit is enabled
 * from pending photo and video uploads and from whether the STP images needed for the saved POI
 * exist. Fragments report into the same submit state through the iPhotoPendingUpload,
 * iVideoPendingUpload and iDeleteAdditionalImage callbacks. submit hands off to the shared
 * ReviewController, whose callback drives a progress dialog and ends in SummaryActivity or a
 * success alert, while the cached DataService, the lazily fetched grid adapter and the submit
 * flags are shared by most methods.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.QuickEstimateApplication;
import com.belremex.qebase.R;
import com.belremex.qebase.adapter.RetakeCommentPhotoGridElementManager;
import com.belremex.qebase.adapter.ReviewPhotosGridElementManager;
import com.belremex.qebase.adapter.ReviewPhotosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.fragment.ConfirmVehicleAddressFragment;
import com.belremex.qebase.fragment.ReviewPhotosActivityFragment;
import com.belremex.qebase.fragment.ReviewVideosActivityFragment;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.permissions.DevicePermissionsActivity;
import com.belremex.qebase.photovideointerface.iDeleteAdditionalImage;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.qebase.photovideointerface.iVideoPendingUpload;
import com.belremex.qebase.review.ReviewController;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.common.permission.PermissionsHelper;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The implemented interfaces are the channels the embedded photo and video fragments use to report
 * pending uploads and deleted images, and to ask whether the screen is in retake mode.
 */
public class ReviewPhotosActivity extends LogSupportActivity implements iPhotoPendingUpload, iVideoPendingUpload, iDeleteAdditionalImage, ReviewVideosActivityFragment.IsRetaking {

    private static final String LOG_TAG = "PHOTO_UPLOAD";
    private String TAG = "ReviewPhotosActivity";
    /**
     * Filled lazily by getDataService, which returns this cached instance once it is set; many
     * methods reassign it through that call, so repeated calls are cheap.
     */
    private DataService dataService;
    private Button submitButton;
    private Dialog mCustomProgressDialog;
    /**
     * Armed in onPause and consumed in onResume, so the POI and photo fragments are refreshed when
     * the screen comes back from another activity but not on the first resume after creation.
     */
    private boolean allowRefresh = false;
    /**
     * Latches that pending photo uploads were found; onResume and onEventMainThread read it to
     * decide whether submit may be enabled, and onVideoFoundPendingUpload and
     * onDeletedAdditionalImage clear it.
     */
    private boolean doEnableSubmitButton = false;
    /**
     * Mirrors the disabled state of the submit button so onEventMainThread acts at most once per
     * disabled period.
     */
    private boolean submitDisabled;
    /**
     * True from the last photo's upload until the summary hand-off or a failure. Back is refused meanwhile.
     */
    private boolean submitting;
    /**
     * Set in onCreate from the intent extra before the layout is inflated, because the photo
     * grid's adapter depends on the mode.
     */
    private boolean retakeMode;
    /**
     * Created in onCreate and handed every permission result in onRequestPermissionsResult.
     */
    public PermissionsHelper permissionsHelper;
    private VehicleDamageAreaFragment vehicleDamageAreaFragment;
    private Fragment takeVideoFragment;
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on
     * REQUEST_STP_IMAGES and CHANGE_VEHICLE_LOCATION_ADDRESS, and the permissions screen is
     * started with the literal code 456.
     */
    public static String RESULT_VIDEO_CAPTURE_INTENT_KEY = "video_capture_result";
    public static int START_VIDEO_CAPTURE_INTENT_CODE = 2;
    public static final int REQUEST_STP_IMAGES = 20;
    public static final int CHANGE_VEHICLE_LOCATION_ADDRESS = 21;


    private ReviewController reviewController;
    private ProgressBar spinnerProgress;
    private TextView poiEdit;
    /**
     * Taken on first need from the photos fragment found by its tag; deleteSTPImages,
     * goToSTPRetakeActivity and refreshVehicleFragment share it so they all edit the same grid.
     */
    private ReviewPhotosGridViewAdapter adapter;
    private LinearLayout retake_stp_container;

    public boolean isRetakeMode() {
        return retakeMode;
    }

    public void setRetakeMode(boolean retakeMode) {
        this.retakeMode = retakeMode;
    }

    /**
     * Answers the video fragment's IsRetaking query with the same flag that onCreate read from the
     * intent.
     */
    @Override
    public boolean retakeMode() {
        return retakeMode;
    }
    /**
     * Runs on every start, so the section visibility follows the current saved POI and
     * configuration each time the screen returns to the foreground.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i("on start", "called");
        // getSavedPoi yields 0 when nothing is saved or the lookup fails, so a value of 0 or less
        // means no POI is recorded; when POI is disabled in configuration and a POI exists, the
        // section keeps whatever visibility it already has.
        if (retakeMode || getSavedPoi()<=0) {
            findViewById(R.id.fragment_damage_desc_base_ll).setVisibility(View.GONE);
        } else {
            if(ConfigLookup.poiEnabled(this)){
                findViewById(R.id.fragment_damage_desc_base_ll).setVisibility(View.VISIBLE);
            }
        }


        // Hide Vehicle address section if feature is disabled.
        if(!ConfigLookup.vehicleLocationAddressEnabled(this)){
            findViewById(R.id.fragment_vehicle_addr_base_ll).setVisibility(View.GONE);
        } else
        {
            findViewById(R.id.fragment_vehicle_addr_base_ll).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Order matters here: the video limit and the retake mode must be known before setContentView,
     * the toolbar and submit button are looked up after it, and the retake-mode event registration
     * happens before any picture can be used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Get MAX allowed video count from resources */
        // before setContentView: the layout builds the video grid, whose add-video tile needs the count
        AppState.MAX_DAMAGE_VIDEOS = getResources().getInteger(R.integer.max_video_allowed_to_take);

        // Collect any Intent details we're interested in (before setContentView: the photo grid's
        // adapter depends on the mode).
        Bundle extras = getIntent().getExtras();
        // Retake mode is on only when the extra's value equals the key string itself; a missing
        // extra or any other value leaves it false.
        if (extras != null) {
            String extraString = extras.getString("express.estimate.photo.retake.mode");
            retakeMode = ("express.estimate.photo.retake.mode").equals(extraString);
        }

        // If inflating the layout throws, the error is logged and finishAffinity closes this
        // activity and the ones below it in the task.
        try{
            setContentView(R.layout.activity_review_photos);
        } catch(Exception ex){
            log.e(TAG, "onCreate: ", ex);
            finishAffinity();
        }

        permissionsHelper = new PermissionsHelper(this);

        // The ReviewController comes from the application object, so its state outlives this
        // activity instance.
        reviewController = ((QuickEstimateApplication) getApplication()).getReviewController();
        com.belremex.sdk.android.common.Utility.setStatusBarColor(this);

        /* Get take video fragment fragment */
        takeVideoFragment = getSupportFragmentManager().findFragmentById(R.id.review_damage_videos);

        // Hide the video container if video feature is disabled.
        View reviewVideoContainer = findViewById(R.id.review_damage_videos);
        // The video container stays in the layout but is hidden when the video feature is turned
        // off in configuration.
        if(!ConfigLookup.videoEnabled(this)){
            reviewVideoContainer.setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // In retake mode the header asks the user to pick a photo to retake and a back arrow is
        // shown; the accessibility delegate marks the header as a heading so screen readers
        // announce it as one.
        if (retakeMode) {
            TextView textView = ((TextView) toolbar.findViewById(R.id.txtHeader));
            textView.setText(getResources().getString(R.string.select_photo_to_retake));
            ViewCompat.setAccessibilityDelegate(((TextView) toolbar.findViewById(R.id.txtHeader)),
                    new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host,
                                                                      AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    });
            // The toolbar back arrow is made visible only in retake mode; its listener finishes
            // the activity directly instead of going through onBackPressed.
            toolbar.findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbar_back).setOnClickListener(backButtonClickListener);
        }
        else if (findViewById(R.id.toolbar) != null) {
            TextView textView = ((TextView) toolbar.findViewById(R.id.txtHeader));
            textView.setText(getResources().getString(R.string.review_photos));
            ViewCompat.setAccessibilityDelegate(((TextView) toolbar.findViewById(R.id.txtHeader)),
                    new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host,
                                                                      AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    });
        }

        // The activity starts out not submitting; hideProgressDialog is posted to the UI thread
        // and does nothing while no dialog has been created.
        submitting = false;
        submitButton = (Button) findViewById(R.id.review_photos_submit_button);
        hideProgressDialog();

        // Retake mode starts with submit disabled and listens for UsePictureEvent;
        // onEventMainThread re-enables submit once a picture is used after pending photos were
        // reported, and onDestroy removes the listener if it is still registered.
        if (retakeMode) {
            submitButton.setEnabled(false);
            submitDisabled = true;
            CommonEventBus.usePictureEventBus.register(this);
        }

        try {
            // A failure to obtain the DataService is logged and shown through
            // MessageHelper.showPopupErrorAndThrow.
            dataService = getDataService();
        } catch (Exception e) {
            log.e(TAG, "onCreate: ", e);
            MessageHelper.showPopupErrorAndThrow(this, e);
        }

        Utility.addAdjusterMenu(getApplicationContext(), this, getViewToolbar(), false);

        if (ConfigLookup.poiEnabled(this)) {

            // The POI fragment is embedded in the layout; disableOnCreate is called and the saved
            // selections are pushed into it so it shows the stored POI rather than a fresh choice.
            vehicleDamageAreaFragment = (VehicleDamageAreaFragment) getSupportFragmentManager().findFragmentById(R.id.poi_in_review_photos);


            if (vehicleDamageAreaFragment != null) {
                vehicleDamageAreaFragment.disableOnCreate();

                vehicleDamageAreaFragment.setPrimarySelectedInReviewScreen(getSavedPoi());
                // Both nested conditions must hold: secondary POI enabled in configuration and a
                // saved secondary value greater than 0.
                if(ConfigLookup.secPoiEnabled(this))
                if(getSavedSecondaryPoi()>0)
                vehicleDamageAreaFragment.setSecondarySelectedInReviewScreen(getSavedSecondaryPoi());

            }

            poiEdit = (TextView) findViewById(R.id.poi_edit);
            poiEdit.setFocusable(true);
            poiEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // Outside retake mode the link toggles the POI fragment between viewing and editing;
            // in retake mode it is made invisible, which keeps its space in the layout.
            if(!retakeMode)
            {
                if (poiEdit != null) {
                    poiEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("On clicking edit button ", "POI " + getSavedPoi());
                            Log.i("On clicking edit button ", "Secondary POI " + getSavedSecondaryPoi() );
                            // A fragment that is not clickable means viewing, so this click starts
                            // an edit: with secondary POI enabled it either warns that STP images
                            // will change (when STP is enabled) or opens POIActivity, and
                            // otherwise it unlocks the fragment in place and relabels the link to
                            // save.
                            if (!vehicleDamageAreaFragment.getViewClickable()) {
                                if(ConfigLookup.secPoiEnabled(v.getContext()))
                                {
                                    if(ConfigLookup.stpEnabled(v.getContext()))
                                    {
                                        showSTPAlert(v.getContext());

                                    }
                                    else {
                                        goToPOI();
                                    }
                                }
                                else{
                                    vehicleDamageAreaFragment.setViewClickable(true);
                                    poiEdit.setText(R.string.point_of_impact_save);
                                    // The content description appends "Button" to the label so
                                    // screen readers announce the link as a button.
                                    poiEdit.setContentDescription(getResources().getString(R.string.point_of_impact_save) +"Button");
                                }

                            } else {
                                // The previously saved primary POI is written to the "Old Primary
                                // POI" preferences before savePoi runs, so "initialPrimaryPOI"
                                // holds the value from before this edit.
                                SharedPreferences prefs = getSharedPreferences(
                                        "Old Primary POI", MODE_PRIVATE);
                                SharedPreferences.Editor editor;
                                if (prefs != null) {
                                    editor = prefs.edit();
                                    editor.putInt("initialPrimaryPOI", getSavedPoi());
                                    editor.commit();
                                }

                                // Saving locks the fragment again and restores the edit label
                                // before the new selection is persisted.
                                vehicleDamageAreaFragment.setViewClickable(false);
                                poiEdit.setText(R.string.point_of_impact_edit);
                                poiEdit.setContentDescription(getResources().getString(R.string.point_of_impact_edit) +"Button");


                                // Check whether we need to retake the STP image or not.
                                if (ConfigLookup.stpEnabled(v.getContext())) {
                                    // The new selection is saved first, then deleteSTPImages drops
                                    // images that the new POI no longer needs, and only then does
                                    // isSTPImagesTaken decide whether the retake section is shown
                                    // and submit disabled.
                                    savePoi();

                                    if(ConfigLookup.secPoiEnabled(v.getContext()))
                                        saveSecondaryPoi();

                                    deleteSTPImages();
                                    // Check whether retaking is required or not.
                                    if (isSTPImagesTaken()) {
                                        LinearLayout switchLayout = (LinearLayout) findViewById(R.id.retake_stp_container);
                                        switchLayout.setVisibility(View.GONE);
                                        submitButton.setEnabled(true);
                                    } else {
                                        LinearLayout switchLayout = (LinearLayout) findViewById(R.id.retake_stp_container);
                                        switchLayout.setVisibility(View.VISIBLE);
                                        submitButton.setEnabled(false);
                                    }
                                } else {
                                    savePoi();
                                }
                            }
                        }
                    });
                }
            }
            else{
                poiEdit.setVisibility(View.INVISIBLE);
            }


        }

        if(ConfigLookup.vehicleLocationAddressEnabled(this)) {
            // The address edit link opens a confirmation dialog rather than going straight to the
            // address screen.
            TextView locationAddressEdit = (TextView) findViewById(R.id.vehicle_addr_edit);
            locationAddressEdit.setFocusable(true);
            locationAddressEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            if(locationAddressEdit != null){
                locationAddressEdit.setOnClickListener(view -> {
                    showChangeVehicleAddressAlert(ReviewPhotosActivity.this);
                });
            }
        }

        spinnerProgress = (ProgressBar) findViewById(R.id.progressSpinner);
    }

    /**
     * A positive answer opens VehicleLocationAddressActivity for result with intent_from_review
     * set; onActivityResult refreshes the address fragment on RESULT_OK. The dialog cannot be
     * dismissed by tapping outside, and its buttons are made bold in the show listener because
     * they only exist once the dialog is shown.
     */
    private void showChangeVehicleAddressAlert(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Add the buttons

        builder.setPositiveButton(R.string.change_stp_images, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(getApplicationContext(), VehicleLocationAddressActivity.class);
                intent.putExtra("intent_from_review", true);
                startActivityForResult(intent, CHANGE_VEHICLE_LOCATION_ADDRESS);

                dialog.cancel();
            }

        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setMessage(R.string.vehicle_address_location_alert_subtitle).setTitle(R.string.vehicle_address_location_alert_title);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                AlertDialog alert = (AlertDialog)arg0;
                alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
            }
        });
        dialog.show();

    }

    /**
     * Shown only from the POI edit path when secondary POI and STP are enabled; the positive
     * button either opens POIActivity or, when secondary POI is off and STP is on, unlocks the POI
     * fragment in place and disables submit until the edit is saved.
     */
    private void showSTPAlert(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Add the buttons

        builder.setPositiveButton(R.string.change_stp_images, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(ConfigLookup.secPoiEnabled(context)){
                    goToPOI();
                }
                else if(ConfigLookup.stpEnabled(context)) {
                    if(!ConfigLookup.secPoiEnabled(context)) {
                        vehicleDamageAreaFragment.setViewClickable(true);
                        poiEdit.setText(R.string.point_of_impact_save);
                        poiEdit.setContentDescription(getResources().getString(R.string.point_of_impact_save) +"Button");
                        // Disable the submit button while the POI is being edited.
                        submitButton.setEnabled(false);
                    }
                }
                dialog.cancel();
            }

        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setMessage(R.string.review_screen_stp_images_edit_subtitle).setTitle(R.string.review_screen_stp_images_edit_title);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                AlertDialog alert = (AlertDialog)arg0;
                alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);

            }
        });
        dialog.show();

    }

    /**
     * POIActivity is started without a result code; when it returns, the onPause and onResume pair
     * refreshes the POI and photo fragments, and onNewIntent refreshes them when a reused instance
     * receives isToRefresh set to VehicleFragment.
     */
    private void goToPOI() {
        Intent intent = new Intent(this, POIActivity.class);
        intent.putExtra("isFromReviewScreen", true);
        Log.i("POI Values ", " " + getSavedPoi() + " " + getSavedSecondaryPoi());
        startActivity(intent);
    }

    /**
     * Starts from every name in stp_meta_names and removes the names not needed for the POI
     * fragment's current primary selection, read in the switch; selections 1 to 12 each drop two
     * or three names and any other value keeps the full list. For example, selection 6 removes
     * Driver Side, Passenger Side and Front, and ArrayList.remove does nothing for a name the
     * array does not contain.
     */
    private ArrayList<String> getNewSTPImageList(int poi) {
        ArrayList<String> newList;
        String[] stpString = getResources().getStringArray(R.array.stp_meta_names);
        newList = new ArrayList<>(Arrays.asList(stpString));
        switch (vehicleDamageAreaFragment.getPrimarySelected()) {
            case 1:
                log.i(TAG,"POI selected is 1, filtering out additional images.");
                newList.remove("Driver Side");
                newList.remove("Rear");
                break;
            case 2:
                log.i(TAG,"POI selected is 2, filtering out additional images.");
                newList.remove("Driver Side");
                newList.remove("Rear");
                break;
            case 3:
                log.i(TAG,"POI selected is 3, filtering out additional images.");
                newList.remove("Driver Side");
                newList.remove("Front");
                newList.remove("Rear");
                break;
            case 4:
                log.i(TAG,"POI selected is 4, filtering out additional images.");
                newList.remove("Driver Side");
                newList.remove("Front");
                break;
            case 5:
                log.i(TAG,"POI selected is 5, filtering out additional images.");
                newList.remove("Driver Side");
                newList.remove("Front");
                break;
            case 6:
                log.i(TAG,"POI selected is 6, filtering out additional images.");
                newList.remove("Driver Side");
                newList.remove("Passenger Side");
                newList.remove("Front");
                break;
            case 7:
                log.i(TAG,"POI selected is 7, filtering out additional images.");
                newList.remove("Passenger Side");
                newList.remove("Front");
                break;
            case 8:
                log.i(TAG,"POI selected is 8, filtering out additional images.");
                newList.remove("Passenger Side");
                newList.remove("Front");
                break;
            case 9:
                log.i(TAG,"POI selected is 9, filtering out additional images.");
                newList.remove("Passenger Side");
                newList.remove("Front");
                newList.remove("Rear");
                break;
            case 10:
                log.i(TAG,"POI selected is 10, filtering out additional images.");
                newList.remove("Passenger Side");
                newList.remove("Rear");
                break;
            case 11:
                log.i(TAG,"POI selected is 11, filtering out additional images.");
                newList.remove("Passenger Side");
                newList.remove("Rear");
                break;
            case 12:
                log.i(TAG,"POI selected is 12, filtering out additional images.");
                newList.remove("Passenger Side");
                newList.remove("Rear");
                newList.remove("Driver Side");
                break;
            default:
                break;
        }
        return newList;
    }

    /**
     * Defaults to true and returns false only when the stored POI equals the fragment's primary
     * selection; a missing fragment leaves true, and a missing stored value or any other exception
     * is logged and also yields true.
     */
    private boolean differentPOISelected() {
        boolean differentPOISelected = true;
        try {

            dataService = getDataService();
            if (vehicleDamageAreaFragment != null) {
                Integer poi = QeDataUtil.getSavedPoi(dataService);
                differentPOISelected = (poi.intValue() == vehicleDamageAreaFragment.getPrimarySelected()) ? false : true;
            }
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
        return differentPOISelected;
    }

    /**
     * The View parameter matches the signature of a layout onClick handler.
     */
    public void takeSTPPhotos(View view) {
        goToSTPRetakeActivity();
    }

    /**
     * Makes sure the grid adapter is loaded, then starts RetakeSTPImageActivity for result;
     * onActivityResult handles REQUEST_STP_IMAGES by refreshing the grid and, on RESULT_OK,
     * re-enabling submit.
     */
    private void goToSTPRetakeActivity() {
        if (adapter == null) {
            ReviewPhotosActivityFragment photosFragment = (ReviewPhotosActivityFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_vehicle_photos));
            adapter = photosFragment.getAdapter();
        }
        Intent intent = new Intent(getApplicationContext(), RetakeSTPImageActivity.class);
        startActivityForResult(intent,REQUEST_STP_IMAGES);
    }

    /**
     * Removes the STP images that the current POI no longer needs from both the grid and the
     * stored image collection. The names to drop are all STP names minus getNewSTPImageList; for
     * example, if the needed list is every name except Front, only Front images go. An image
     * matches a name when Utility.getMetaNameAngle gives the same text, ignoring case, for the
     * image's description and angle as for the name passed as both arguments.
     */
    private void deleteSTPImages() {
        if (adapter == null) {
            ReviewPhotosActivityFragment photosFragment = (ReviewPhotosActivityFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_vehicle_photos));
            adapter = photosFragment.getAdapter();
        }
        List<ImageItem> imageItems = adapter.getData();
        List<ImageItem> imageItemsToDelete = new ArrayList<>();
        ArrayList<String> newList = getNewSTPImageList(vehicleDamageAreaFragment.getPrimarySelected());
        String[] stpString = getResources().getStringArray(R.array.stp_meta_names);
        ArrayList<String> allList = new ArrayList<>(Arrays.asList(stpString));
        allList.removeAll(newList);

        if (dataService == null) {
            dataService = getDataService();
        }
        String imageCollectionName = dataService.getForType("quick.estimate.image.collection", String.class);
        ImageCollection imageCollection = dataService.getImageCollection(imageCollectionName);
        List<ImageMetadata> imagesMetadataToDelete = new ArrayList<>();
        // Matches are only collected during the walk and removed afterwards, since removing from
        // the lists being iterated would throw a ConcurrentModificationException; the break stops
        // an image from being collected twice.
        for (ImageMetadata image :  imageCollection.getImages()) {
            for (String s : allList) {
                if (Utility.getMetaNameAngle(image.getDescription(), image.getAngle()).equalsIgnoreCase(Utility.getMetaNameAngle(s, s))) {
                    imagesMetadataToDelete.add(image);
                    for (ImageItem imageItem : imageItems) {
                        // Grid items are tied to metadata by their order value, so every grid item
                        // sharing the matched image's order is removed with it.
                        if (imageItem.getOrder() == image.getOrder()) {
                            imageItemsToDelete.add(imageItem);
                        }
                    }
                    break;
                }
            }
        }
        for (ImageItem imageItem : imageItemsToDelete) {
            adapter.remove(imageItem);
        }
        imageCollection.getImages().removeAll(imagesMetadataToDelete);
        // The trimmed collection is saved back under the same name, and the capture configuration
        // is reconfigured with R.array.OmitItem so later captures follow it.
        dataService.saveImageCollection(dataService.getForType("quick.estimate.image.collection", String.class), imageCollection);

        /* Re-configure camera capture */
        QEPhotoCaptureConfigurationFactory.getInstance(this).setOmitItem(R.array.OmitItem);
        QEPhotoCaptureConfigurationFactory.getInstance(this).reconfigure();
    }
    @Override
    public Toolbar getToolbar() {
        return ((Toolbar) findViewById(R.id.toolbar));
    }
    public View getViewToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Enables submit at most once per disabled period: the event must carry picture data, pending
     * photos must already have been reported, and the button must still be marked disabled; the
     * subscription is then dropped so later events are ignored.
     */
    public void onEventMainThread(UsePictureEvent event) {
        if (event.getPictureData() != null && doEnableSubmitButton && submitDisabled) {
            submitButton.setEnabled(true);

            submitDisabled = false;
            if (CommonEventBus.usePictureEventBus.isRegistered(this)) {
                CommonEventBus.usePictureEventBus.unregister(this);
            }
        }
    }

    private View.OnClickListener backButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.toolbar_back) {
                finish();
            }
        }
    };

    /**
     * While the last upload is being finalised the back key only shows a toast. Outside retake
     * mode the user is asked before leaving; in retake mode, when no photo uploads are pending but
     * videos are, each pending video is deleted through the video fragment before the normal back
     * action runs.
     */
    @Override
    public void onBackPressed() {
        if (submitting) {
            Toast.makeText(ReviewPhotosActivity.this.getApplicationContext(), "Please wait!", Toast.LENGTH_LONG).show();
        } else {
            if (dataService == null) {
                dataService = getDataService();
            }
            if (!retakeMode) {
                promptToExitReview();
            } else if (!isAnyPendingUploadFound() && Utility.isAnyPendingVideoUpload(dataService)) {
                List<VideoItem> videoItemList = Utility.getPendingVideoUploadList(dataService);
                if (videoItemList != null && videoItemList.size() > 0) {
                    for (int i = 0; i < videoItemList.size(); i++) {
                        final ReviewVideosActivityFragment fragment = (ReviewVideosActivityFragment) getSupportFragmentManager().findFragmentById(R.id.review_damage_videos);
                        if(fragment!=null){
                            fragment.deleteVideo(videoItemList.get(i));
                        }
                    }
                }
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The positive answer calls finishAffinity, closing this activity and those below it in the
     * task; the negative answer only dismisses the dialog, which can also be cancelled normally.
     */
    private void promptToExitReview() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.summary_back_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finishAffinity();
            }
        });
        builder.setNegativeButton(R.string.summary_back_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Nothing to do here.
            }
        });
        builder.setMessage(R.string.summary_back_message).setTitle(R.string.summary_back_title);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                AlertDialog alert = (AlertDialog)arg0;
                alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
            }
        });
        dialog.show();
    }

    /**
     * The isRegistered check is needed because onEventMainThread may already have unregistered
     * this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (retakeMode) {
            if (CommonEventBus.usePictureEventBus.isRegistered(this)) {
                CommonEventBus.usePictureEventBus.unregister(this);
            }
        }

    }

    /**
     * Returns 0 when no POI is stored, when the stored value is null, or when the lookup throws;
     * callers treat any value of 0 or less as no POI.
     */
    private int getSavedPoi() {
        int poi = 0;
        Integer poiObj = 0;

        try {

            dataService = getDataService();

            if (QeDataUtil.savedPoiExists(dataService)) {
                poiObj = QeDataUtil.getSavedPoi(dataService);
            }
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }

        if (poiObj != null) {
            poi = poiObj.intValue();
        }

        return poi;
    }

    /**
     * Same contract as getSavedPoi, for the secondary POI.
     */
    private int getSavedSecondaryPoi() {
        int poi = 0;
        Integer poiObj = 0;

        try {

            dataService = getDataService();

            if (QeDataUtil.savedSecondaryPoiExists(dataService)) {
                poiObj = QeDataUtil.getSavedSecondaryPoi(dataService);
            }
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }

        if (poiObj != null) {
            poi = poiObj.intValue();
        }

        return poi;
    }

    /**
     * Persists the POI fragment's current primary selection; nothing is written when the fragment
     * is missing, and failures are only logged.
     */
    private void savePoi() {
        try {

            dataService = getDataService();

            if (vehicleDamageAreaFragment != null) {
                int primarySelected;
                primarySelected = vehicleDamageAreaFragment.getPrimarySelected();
                QeDataUtil.savePoi(dataService, primarySelected);
            }

        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
    }


    /**
     * The local variable holds the fragment's secondary selection, which is what gets persisted
     * here.
     */
    private void saveSecondaryPoi() {
        try {

            dataService = getDataService();

            if (vehicleDamageAreaFragment != null) {
                int primarySelected;
                primarySelected = vehicleDamageAreaFragment.getSecondarySelected();
                QeDataUtil.saveSecondaryPoi(dataService, primarySelected);
            }

        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
    }

    /**
     * The progress dialog is shown before the network check, so an offline attempt briefly shows
     * it and then hides it after the helper shows the connection message; online,
     * ReviewController.reviewSubmit runs with the current mode and this activity's callback.
     */
    public void submit(View view) {
        // Log the event.
        AnalyticsUtility.postEvent(AnalyticsEventType.REVIEW_MEDIA_UPLOAD.getDesc(), AnalyticsEventType.NULL.getDesc());


        showProgressDialog();
        if (Utility.networkIsAvailableOtherwiseShowMessage(this, getString(R.string.internet_connection_unavailable))) {
            reviewController.reviewSubmit(retakeMode, reviewSubmissionCallback);
        } else {
            hideProgressDialog();
        }
    }


    /**
     * Photo uploads report here, and onPhotoUploadSuccess may arrive off the UI thread, so it
     * posts its work. Only the call with pending == 0, the last photo, marks the grids and sets
     * submitting, which blocks the back button until the summary hand-off or a failure.
     */
    ReviewController.ReviewSubmissionCallback reviewSubmissionCallback = new ReviewController.ReviewSubmissionCallback() {
        @Override
        public void onPhotoUploadSuccess(CapturedPhotoInfo info, final int pending) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls with pending greater than 0 do nothing here; the final call marks the
                    // uploaded photo in both grid managers by its order and last-upload value and
                    // reloads every registered grid.
                    if (pending == 0) {
                        submitting = true;
                        if (info != null) {
                            ReviewPhotosGridElementManager.markAsUploaded(info.getOrder(), info.getLastUploaded());
                            RetakeCommentPhotoGridElementManager.markAsUploaded(info.getOrder(), info.getLastUploaded());
                            ReviewPhotosGridElementManager.reloadAllGrids();
                            RetakeCommentPhotoGridElementManager.reloadAllGrids();
                        }

                        // The flag under shared_pref_key, whose key and value are the same string,
                        // is written only if it is not already present.
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

                        if (!prefs.contains(getString(R.string.shared_pref_key))) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(getString(R.string.shared_pref_key), getString(R.string.shared_pref_key));
                            editor.commit();
                        }
                    }
                }
            });
        }

        // Progress values are clamped to 0..100 and applied on the UI thread.
        @Override
        public void onSubmissionProgress(int value) {
            updateProgressOnUiThread(value);
        }

        // In retake mode the dialog is hidden, RESULT_OK is set for the summary that started the
        // retake, and a success alert leads back to SummaryActivity; otherwise
        // gotToSummaryActivity shows 100% and moves on after a short delay.
        @Override
        public void onSubmitComplete() {
            if (retakeMode) {
                cancel();
                // tells the summary that started the retake that it is done
                setResult(RESULT_OK);
                showMediaSubmissonSuccessAlert();
            } else {
                gotToSummaryActivity();
            }
        }

        // Posted to the UI thread; clearing submitting lets the back key work again, and the
        // progress dialog is hidden before the error dialog shows the message.
        @Override
        public void onFailure(final String message) {
            log.d(TAG, "onFailure() called with: message = [" + message + "]");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitting = false;
                    cancel();
                    Utility.showErrorMessagesDialog(ReviewPhotosActivity.this,
                            getString(R.string.unable_to_complete_request_title),
                            message);
                }
            });

        }
        @Override
        public void onVideoUploadSuccess(VideoItem videoItem) {
        }
    };

    /**
     * Clamps before posting, so -5 shows 0%, 130 shows 100% and 42 shows 42%. The bar and label
     * are looked up in mCustomProgressDialog, so showProgressDialog must have created the dialog
     * before progress arrives.
     */
    private void updateProgressOnUiThread(final int value){
        int result;
        if (value < 0) {
            result = 0;
        } else if (value > 100) {
            result = 100;
        } else {
            result = value;
        }

        final int progress = result;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar ph = (ProgressBar) mCustomProgressDialog.findViewById(R.id.video_upload_horizontal_progress);
                ph.setProgress(progress);

                TextView _text = (TextView) mCustomProgressDialog.findViewById(R.id.video_progress_value);
                _text.setText(progress+"%");
            }
        });
    }

    /**
     * Called when an existing instance is re-launched; the POI and photo fragments are refreshed
     * only when the extra isToRefresh equals VehicleFragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null && intent.getStringExtra("isToRefresh") != null) {
            if (intent.getStringExtra("isToRefresh").equals("VehicleFragment")) {
                refreshVehicleDamageFragment();
                refreshVehicleFragment();
                Log.i("Refreshed ", "&&&&&&");
            }
        }
    }

    /**
     * Shows 100% at once, then waits 1500 ms on the main looper so the full bar is visible before
     * submitting is cleared, the dialog hidden, SummaryActivity opened with
     * INTENT_FROM_PHOTO_SUBMIT set and this activity finished.
     */
    private void gotToSummaryActivity() {
        log.d(TAG, "complete() called");
        updateProgressOnUiThread(100);

        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                log.d(TAG, "go to summary after delay called");
                submitting = false;

                if (dataService == null) {
                    dataService = getDataService();
                }

                cancel();
                log.d(TAG, "!Utility.isAnyPendingVideoUpload(dataService): " + !Utility.isAnyPendingVideoUpload(dataService));

                Intent intent = new Intent(ReviewPhotosActivity.this, SummaryActivity.class);
                intent.putExtra("INTENT_FROM_PHOTO_SUBMIT", true);
                startActivity(intent);
                finish();
            }
        }, 1500L);

    }


    /**
     * Hides the progress dialog and makes the submit button visible again; it does not change
     * whether the button is enabled.
     */
    private void cancel() {
        log.i(TAG, "cancel called");
        hideProgressDialog();
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * A false report is ignored, so this callback can enable submit but never disable it; the
     * latch is set even when the button is not yet bound, letting onResume apply it later.
     */
    @Override
    public void onPhotoFoundPendingUpload(boolean foundPending) {
        if (foundPending) {
            doEnableSubmitButton = true;
            if (submitButton != null) {
                submitButton.setEnabled(true);

                submitDisabled = false;
            }
        }
    }

    @Override
    protected void onResume() {
        // Portrait is requested before super.onResume so the screen settles in portrait before it
        // is resumed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
        Log.i("on resume ", "Called");

        markReviewScreenReached();

        if (allowRefresh) {
            allowRefresh = false;
            refreshVehicleDamageFragment();
            refreshVehicleFragment();
        }
        // The first branch reuses an earlier pending-photo report; the second asks the data
        // service directly for pending photos or videos and, if any, enables submit and latches
        // doEnableSubmitButton.
        if (submitButton != null && doEnableSubmitButton) {
            submitButton.setEnabled(true);

            submitDisabled = false;
        } else if (submitButton != null && (isAnyPendingUploadFound() || Utility.isAnyPendingVideoUpload(dataService))) {
            submitButton.setEnabled(true);

            submitDisabled = false;
            doEnableSubmitButton = true;
        }

        // Check whether the STP images need to be retaken.
        if (getSavedPoi() > 0) {
            // This STP check runs after the pending-upload checks, so a missing required STP image
            // disables submit even when pending uploads just enabled it.
            if(ConfigLookup.poiEnabled(this) && ConfigLookup.stpEnabled(this)) {
                if (isSTPImagesTaken()) {
                    LinearLayout switchLayout = (LinearLayout) findViewById(R.id.retake_stp_container);
                    switchLayout.setVisibility(View.GONE);
                } else {
                    LinearLayout switchLayout = (LinearLayout) findViewById(R.id.retake_stp_container);
                    switchLayout.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                }

            }
        }
    }

    /**
     * Re-reads the POI fragment and re-applies the saved selections; with secondary POI enabled
     * and no saved secondary value above 0, setPrimaryPOISelected(false) is called instead.
     */
    private void refreshVehicleDamageFragment() {
        vehicleDamageAreaFragment = (VehicleDamageAreaFragment) getSupportFragmentManager().findFragmentById(R.id.poi_in_review_photos);
        if (vehicleDamageAreaFragment != null) {
            vehicleDamageAreaFragment.disableOnCreate();
            vehicleDamageAreaFragment.setPrimarySelectedInReviewScreen(getSavedPoi());

            if(ConfigLookup.secPoiEnabled(this))
            {
                if(getSavedSecondaryPoi()>0)
                {
                    vehicleDamageAreaFragment.setSecondarySelectedInReviewScreen(getSavedSecondaryPoi());
                }
                else
                {
                    vehicleDamageAreaFragment.setPrimaryPOISelected(false);
                }

            }
        }
    }
    /**
     * Arms the refresh that the next onResume performs.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!allowRefresh) {
            allowRefresh = true;
        }
    }
    /**
     * Submit is disabled and both flags cleared only when no photo and no video upload is still
     * pending after the deletion; otherwise the current state is kept.
     */
    @Override
    public void onDeletedAdditionalImage(boolean deleted) {
        if (submitButton != null) {
            if (!isAnyPendingUploadFound() && !Utility.isAnyPendingVideoUpload(dataService)) {
                submitButton.setEnabled(false);
                submitDisabled = true;
                doEnableSubmitButton = false;
            }
        }
    }

    /**
     * Returns true only when the image collection exists, holds at least getNumPhotos images and
     * at least one of them is not uploaded. For example, with 8 required photos, 6 stored images
     * give false even if none are uploaded, while 8 stored images with 1 not uploaded give true;
     * any exception yields false.
     */
    private boolean isAnyPendingUploadFound() {
        String defaultName = null;
        try {
            if (dataService == null) {
                dataService = getDataService();
                defaultName = dataService.getForType("quick.estimate.image.collection", String.class);
            }
            if (defaultName == null) {
                defaultName = dataService.getForType("quick.estimate.image.collection", String.class);
            }
            if (dataService.imageCollectionExists(defaultName)) {
                ImageCollection collection = null;
                try {
                    collection = dataService.getImageCollection(defaultName);
                } catch (Exception e) {
                    log.e(TAG, "isAnyPendingUploadFound: ", e);
                    return false;
                }
                if (collection.getImages() != null) {
                    if (collection.getImages().size() < QEPhotoCaptureConfigurationFactory.getInstance(this).getPhotoCaptureParameters().getNumPhotos()) {
                        return false;
                    } else {
                        int pending = 0;
                        for (ImageMetadata image : collection.getImages()) {
                            if (!image.isUploaded()) {
                                pending++;
                            }
                        }
                        return pending > 0;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Posted to the UI thread; one Dialog instance is reused across submissions, and its
     * transparent background, layout and non-cancelable state are set again each time with the bar
     * reset to 0, while a failure to show it is only logged.
     */
    private void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mCustomProgressDialog==null){
                    mCustomProgressDialog = new Dialog(ReviewPhotosActivity.this);
                }

                mCustomProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mCustomProgressDialog.setContentView(R.layout.video_progress_dialog);
                mCustomProgressDialog.setCancelable(false);


                final ProgressBar ph = (ProgressBar) mCustomProgressDialog.findViewById(R.id.video_upload_horizontal_progress);
                ph.setProgress(0);

                try{
                    mCustomProgressDialog.show();
                } catch(Exception ex){
                    log.e(TAG, "run: ", ex);
                }

            }
        });
    }

    /**
     * Posted to the UI thread and dismisses only a dialog that exists and is showing, so it can be
     * called when nothing is displayed.
     */
    private void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mCustomProgressDialog != null && mCustomProgressDialog.isShowing() ) {
                    mCustomProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Enables submit for pending videos but clears the photo latch, so onEventMainThread ignores
     * later picture events and onResume re-checks pending uploads through its second branch.
     */
    @Override
    public void onVideoFoundPendingUpload() {

        submitButton.setEnabled(true);
        submitDisabled = false;
        doEnableSubmitButton = false;

    }

    /**
     * The alert cannot be cancelled, so OK is the only way on: it opens SummaryActivity and
     * finishes this activity, which delivers the RESULT_OK set earlier to the caller.
     */
    private void showMediaSubmissonSuccessAlert() {
        runOnUiThread( new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReviewPhotosActivity.this);
                builder.setTitle(getString(R.string.alert_media_submitted_successfully))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(ReviewPhotosActivity.this, SummaryActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((AlertDialog) dialog)
                                .getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTypeface(null, Typeface.BOLD);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Returns the cached instance when present; if DataService.getInstance throws, the error is
     * logged and the field, possibly null, is returned.
     */
    public DataService getDataService() {
        // Simple attempt at caching.
        if(dataService != null) {
            return dataService;
        }
        try {
            dataService = DataService.getInstance(getApplicationContext());
        } catch (Exception e) {
            log.e(TAG, "getDataService: ", e);
        }
        return dataService;
    }

    /**
     * The helper sees every result first; then each denied permission except CALL_PHONE is
     * collected, and if any remain DevicePermissionsActivity is started with the full requested
     * array under code 456. Nothing further happens when the arrays are null, empty or of
     * different lengths.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHelper.handlePermissionResults(requestCode, permissions, grantResults);
        final List<String> deniedPermissionList = new ArrayList<>();
        if (permissions != null && grantResults != null && permissions.length > 0 && grantResults.length > 0 && permissions.length == grantResults.length) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if(!permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                        deniedPermissionList.add(permissions[i]);
                    }
                }
            }

            if (deniedPermissionList.size() > 0) {
                Intent intent = new Intent(this, DevicePermissionsActivity.class);
                intent.putExtra("INTENT_REQUIRED_PERMISSIONS", permissions);
                startActivityForResult(intent, 456);
            }
        }
    }

    /**
     * Records once, in the shared_pref_key preferences file, that the review screen was reached;
     * the key and the stored value are the same string, and an existing entry is left untouched.
     */
    private void markReviewScreenReached(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        if(!prefs.contains(getString(R.string.shared_pref_key_for_review_screen))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.shared_pref_key_for_review_screen), getString(R.string.shared_pref_key_for_review_screen));
            editor.commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grid is reloaded after the STP retake screen returns whatever the result; only
        // RESULT_OK hides the retake section and enables submit.
        if (requestCode == REQUEST_STP_IMAGES) {
            refreshVehicleFragment();
            if (resultCode == RESULT_OK) {
                LinearLayout switchLayout = (LinearLayout) findViewById(R.id.retake_stp_container);
                switchLayout.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            }
        }
        else if (requestCode == CHANGE_VEHICLE_LOCATION_ADDRESS)
        {
            // A changed address triggers a rebuild of the address fragment; a cancelled change
            // leaves the screen as it is.
            if (resultCode == RESULT_OK) {
                // Refresh Vehicle Address.
                refreshVehicleAddressFragment();
            }

            // No action needed on cancel.
        }
    }

    /**
     * Replaces the contents of the address container with a new ConfirmVehicleAddressFragment
     * built from its class, so the shown address comes from a fresh instance; commitNow applies
     * each change synchronously.
     */
    private void refreshVehicleAddressFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        Fragment locationAddressFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_vehicle_address_location));
        if(locationAddressFragment!=null) {
            ft.remove(locationAddressFragment);
            ft.commitNow();
        }

        Bundle bundle = new Bundle();
        // The new fragment receives editableMode set to false in its arguments.
        bundle.putBoolean("editableMode",false);
        ft.replace(R.id.vehicle_addr_fragment_parent_container, ConfirmVehicleAddressFragment.class,bundle);
        ft.commitNow();
    }
    /**
     * Reloads the photo grid from the fragment's own data; ReviewPhotosGridElementManager is what
     * the submission callback uses to mark and reload grids, so the adapter is unregistered while
     * its data is replaced and registered again before notifyDataSetChanged.
     */
    private void refreshVehicleFragment() {
        ReviewPhotosActivityFragment photosFragment = (ReviewPhotosActivityFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_vehicle_photos));
        if (adapter == null) {
            adapter = photosFragment.getAdapter();
        }
        ReviewPhotosGridElementManager.unregister(adapter);
        adapter.setData(photosFragment.getData(photosFragment.getFragmentTag()));
        ReviewPhotosGridElementManager.register(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when every STP name needed for the POI has at least one matching image in
     * the collection, using the same name-and-angle match as deleteSTPImages; an empty needed list
     * gives true. For example, if Front and Rear are needed and only a Front image exists, Rear
     * finds no match and the result is false.
     */
    private boolean isSTPImagesTaken() {
        ArrayList<String> newList = getNewSTPImageList(getSavedPoi());
        if (dataService == null) {
            dataService = getDataService();
        }
        String imageCollectionName = dataService.getForType("quick.estimate.image.collection", String.class);
        ImageCollection imageCollection = dataService.getImageCollection(imageCollectionName);
        for (String s : newList) {
            boolean shouldRetake = true;
            for (ImageMetadata image :  imageCollection.getImages()) {
                if (Utility.getMetaNameAngle(image.getDescription(), image.getAngle()).equalsIgnoreCase(Utility.getMetaNameAngle(s, s))) {
                    shouldRetake = false;
                    break;
                }
            }
            if (shouldRetake) {
                return false;
            }
        }
        return true;
    }
}
