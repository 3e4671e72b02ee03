/*
 * Drives the point-of-impact screen. A single layout is switched between three states by toggling
 * view visibility and two flags: primary damage selection, secondary damage selection, and a
 * take-photo view of the primary area. VehicleDamageAreaFragment holds the selections, QeDataUtil
 * persists them through the DataService, and one FormFillWatcher shared with the fragments enables
 * the continue buttons. Button clicks are dispatched by view tag in
 * goToNextScreenWithPermissionCheck. The usual path runs through a permission check and the
 * onboarding dialog, then to the VIN scan or the camera depending on the classic-car toggle. A
 * changed primary area removes stored photos the new area no longer needs before recapture.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.Constants;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.fragment.OnboardingFragmentPOI;
import com.belremex.qebase.permissions.DevicePermissionsActivity;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.ext.FormFillWatcher;
import com.belremex.sdk.android.common.fragment.ToggleButtonsFragment;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.common.permission.PermissionsHelper;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.LabelValue;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class POIActivity extends LogSupportActivity implements ToggleButtonsFragment.ToggleSelectListener,
        OnboardingFragmentPOI.OnProceedListener {
    private static final String TAG = "POIActivity";
    /**
     * Created lazily by getDataService and also reassigned by getSavedPoi and
     * getSavedSecondaryPoi. It stays null if DataService.getInstance throws.
     */
    private DataService dataService;
    /**
     * Built over the primary and secondary continue buttons, then handed to the classic-car toggle
     * and the damage-area fragment through setWatcher.
     */
    private FormFillWatcher formFillWatcher;
    private VehicleDamageAreaFragment vehicleDamageAreaFragment;
    private ToggleButtonsFragment classicCarToggle;
    private Button secondaryContinueButton;
    /**
     * Set when the secondary state is entered and left true through the take-photo state.
     * onBackPressed reads it to step back within this screen instead of leaving it.
     */
    private boolean isSecondaryPOIScreen = false;
    /**
     * Read from the launching intent's "isFromReviewScreen" extra. It hides the toggle, map and
     * footer, and sends secondary continue or skip through checkIfPrimaryPOIValueChanged instead
     * of the permission check.
     */
    private boolean isFromReviewScreen = false;
    /**
     * True only in the take-photo state. checkIfPrimaryPOIValueChanged then saves a changed
     * primary area instead of entering this state again, and onBackButtonClick returns to the
     * secondary state.
     */
    private boolean isTakePhotoScreen = false;
    private View mToolbar;
    private TextView title;
    private TextView classicCarToggleLabel;
    private LinearLayout map_layout;

    private LinearLayout footerLayout;
    private LinearLayout primary_action_button_layout, secondary_action_button_layout, take_photo_layout;
    private TextView secondaryPoiWheelInstructions;
    private TextView takePhotoPoiWheelInstructions;
    private TextView damageAreaName;
    private RelativeLayout toolbar_back;
    private TextView poiWheelInstructions;
    private TextView damageSelectorLabelTextView;
    private ImageView impact;
    /**
     * Primary area recorded before this visit, refreshed on each checkIfPrimaryPOIValueChanged
     * call and compared against the fragment's current primary selection.
     */
    private int previousPOIValue;
    /**
     * Replaced by every permissionCheck call, so onRequestPermissionsResult always forwards to the
     * helper that made the latest request.
     */
    private PermissionsHelper permissionsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmoi);
        Utility.setStatusBarColor(this);
        mToolbar = findViewById(R.id.toolbar_poi);
        // The back control starts hidden and gets its click listener only when the secondary or
        // take-photo state is entered.
        toolbar_back = mToolbar.findViewById(R.id.toolbar_back);
        if (mToolbar != null) {
            title = mToolbar.findViewById(R.id.txtHeader);
            title.setText(getString(R.string.primary_pmoi_title));
            // Marks the header text as an accessibility heading so screen readers announce it as
            // one.
            ViewCompat.setAccessibilityDelegate(
                    mToolbar.findViewById(R.id.txtHeader),
                    new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    });
            com.belremex.qebase.helper.Utility.addAdjusterMenu(getApplicationContext(), this, getViewToolbar(), false);
        }

        Intent intent = getIntent();
        // Without extras the flag keeps its default false, and the normal, non-review layout is
        // used.
        if (intent != null && intent.getExtras() != null) {
            isFromReviewScreen = intent.getExtras().getBoolean("isFromReviewScreen");
        }
        classicCarToggleLabel = findViewById(R.id.classicCarToggleLabel);
        map_layout = findViewById(R.id.map_layout);
        footerLayout = findViewById(R.id.footerLayout);
        primary_action_button_layout = findViewById(R.id.primary_action_button_layout);
        secondary_action_button_layout = findViewById(R.id.secondary_action_button_layout);
        take_photo_layout = findViewById(R.id.take_photo_layout);
        Button primaryActionButton = findViewById(R.id.action_button);
        secondaryContinueButton = findViewById(R.id.continue_button);
        // Both continue buttons share one watcher, so a selection made in either state can enable
        // them.
        formFillWatcher = new FormFillWatcher(primaryActionButton, secondaryContinueButton);
        // Both fragments are looked up from the layout's static fragment tags, so they exist once
        // setContentView has returned.
        vehicleDamageAreaFragment = (VehicleDamageAreaFragment) getSupportFragmentManager().findFragmentById(R.id.response_select_damage_area);
        classicCarToggle = (ToggleButtonsFragment) getSupportFragmentManager().findFragmentById(R.id.classicCarToggle);
        classicCarToggle.setWatcher(formFillWatcher);
        damageSelectorLabelTextView = findViewById(R.id.damageSelectorLabel);
        secondaryPoiWheelInstructions = findViewById(R.id.secondaryPoiWheelInstructions);
        takePhotoPoiWheelInstructions = findViewById(R.id.takePhotoPoiWheelInstructions);
        damageAreaName =  findViewById(R.id.damageAreaName);
        poiWheelInstructions = findViewById(R.id.poiWheelInstructions);
        permissionsHelper = new PermissionsHelper(this);

        // Review mode shows only the wheel. The fragment gets the watcher here so changing the
        // primary area enables continue.
        if (isFromReviewScreen) {
            classicCarToggleLabel.setVisibility(View.GONE);
            map_layout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
            title.setText(getString(R.string.primary_pmoi_title));
            poiWheelInstructions.setText(getString(R.string.indicate_primary_pmoi_selection));
            vehicleDamageAreaFragment.setWatcher(formFillWatcher);
        }
        // The impact image inside the fragment's view; the take-photo state and onBackButtonClick
        // swap its drawable.
        impact = vehicleDamageAreaFragment.getView().findViewById(R.id.impact);

        // With POI enabled and a saved area above 0, the wheel is shown preselected (for example
        // saved 4 selects area 4) and the not-selected event is posted. With no saved area, the
        // watcher is attached so the user's pick enables continue. With POI disabled, the wheel
        // stays INVISIBLE, keeping its layout space, and its instructions are removed.
        if (ConfigLookup.poiEnabled(this)) {
            if (getSavedPoi() > 0) {
                vehicleDamageAreaFragment.getView().setVisibility(View.VISIBLE);
                damageSelectorLabelTextView.setVisibility(View.GONE);
                POIAnalytics(false);
                Log.i(TAG, "Claim POI number: " + getSavedPoi());
                loadPrimaryDamageScreen(getSavedPoi());
            } else {
                vehicleDamageAreaFragment.setWatcher(formFillWatcher);
                POIAnalytics(true);
                Log.i(TAG, "no claim POI number");
            }
        } else {
            vehicleDamageAreaFragment.getView().setVisibility(View.INVISIBLE);
            damageSelectorLabelTextView.setVisibility(View.GONE);
            poiWheelInstructions.setVisibility(View.GONE);
            POIAnalytics(false);
        }
        // Styling and click handlers for the legal links are independent of the POI state, so they
        // are set up on every create.
        initPhotoUploadTermsTextFocus();
        // Preselects toggle button 1. goToNextScreen sends a selection equal to
        // classicCarToggleValues[1] to the VIN scan.
        classicCarToggle.setSelected(1);
    }

    /**
     * Resets the views to the primary state. The saved area is passed to the fragment only outside
     * review mode; in review mode the toggle and map stay hidden.
     */
    private void loadPrimaryDamageScreen(Integer integer) {
        title.setText(getString(R.string.primary_pmoi_title));
        poiWheelInstructions.setVisibility(View.VISIBLE);
        secondaryPoiWheelInstructions.setVisibility(View.GONE);
        primary_action_button_layout.setVisibility(View.VISIBLE);
        secondary_action_button_layout.setVisibility(View.GONE);
        take_photo_layout.setVisibility(View.GONE);
        toolbar_back.setVisibility(View.GONE);
        if (!isFromReviewScreen) {
            classicCarToggleLabel.setVisibility(View.VISIBLE);
            map_layout.setVisibility(View.VISIBLE);
            vehicleDamageAreaFragment.setSelected(integer);
        }
    }

    /**
     * Both links are underlined twice over, with an UnderlineSpan on the whole text plus the paint
     * flag, and are bolded and recoloured. Each opens LegalInfoActivity with an extra that picks
     * the terms or the privacy page.
     */
    private void initPhotoUploadTermsTextFocus() {
        TextView termsOfUse = findViewById(R.id.termsOfUseText);
        TextView privacyPolicy = findViewById(R.id.privacyPolicyText);

        SpannableString termsOfUseText = new SpannableString(termsOfUse.getText().toString());
        termsOfUseText.setSpan(new UnderlineSpan(), 0, termsOfUseText.length(), 0);
        termsOfUse.setText(termsOfUseText);
        termsOfUse.setPaintFlags(termsOfUse.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsOfUse.setTextColor(getResources().getColor(R.color.qe_color_1));
        termsOfUse.setTypeface(termsOfUse.getTypeface(), Typeface.BOLD);

        SpannableString privacyPolicyText = new SpannableString(privacyPolicy.getText().toString());
        privacyPolicyText.setSpan(new UnderlineSpan(), 0, privacyPolicyText.length(), 0);
        privacyPolicy.setText(privacyPolicyText);
        privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.setTextColor(getResources().getColor(R.color.qe_color_1));
        privacyPolicy.setTypeface(privacyPolicy.getTypeface(), Typeface.BOLD);

        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent navigateToTermsAndConditions = new Intent(POIActivity.this,LegalInfoActivity.class);
                navigateToTermsAndConditions.putExtra(Constants.LEGAL_ACTIVITY_INTENT_KEY, Constants.START_LEGAL_FOR_TERMS);
                startActivity(navigateToTermsAndConditions);
            }
        });
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent navigateToPrivacyPolicy = new Intent(POIActivity.this,LegalInfoActivity.class);
                navigateToPrivacyPolicy.putExtra(Constants.LEGAL_ACTIVITY_INTENT_KEY, Constants.START_LEGAL_FOR_PRIVACY);
                startActivity(navigateToPrivacyPolicy);
            }
        });
    }

    /**
     * Posts the primary POI event. true sends POI_SELECTED, false sends POI_NOTSELECTED, each with
     * the NULL description as second argument.
     */
    private void POIAnalytics(boolean isSelected) {
        if (isSelected) {
            AnalyticsUtility.postEvent(AnalyticsEventType.POI_SELECTED.getDesc(), AnalyticsEventType.NULL.getDesc());
        } else {
            AnalyticsUtility.postEvent(AnalyticsEventType.POI_NOTSELECTED.getDesc(), AnalyticsEventType.NULL.getDesc());
        }
    }

    /**
     * Same as POIAnalytics, but for the secondary area's selected and not-selected events.
     */
    private void SecondaryPOIAnalytics(boolean isSelected) {
        if (isSelected) {
            AnalyticsUtility.postEvent(AnalyticsEventType.SECONDARY_POI_SELECTED.getDesc(), AnalyticsEventType.NULL.getDesc());
        } else {
            AnalyticsUtility.postEvent(AnalyticsEventType.SECONDARY_POI_NOTSELECTED.getDesc(), AnalyticsEventType.NULL.getDesc());
        }
    }

    /**
     * Dispatches on the clicked view's tag, compared ignoring case. A null or empty tag, or a tag
     * matching none of the four names, does nothing.
     */
    public void goToNextScreenWithPermissionCheck(View view) {
        if (view.getTag()!= null && !view.getTag().toString().equalsIgnoreCase("")){
            if (view.getTag().toString().equalsIgnoreCase("primaryContinueButton")) {
                // With secondary POI enabled, primary continue stays on this activity and switches
                // to the secondary state. Otherwise it goes straight to the permission check.
                if(ConfigLookup.secPoiEnabled(this)) {
                    isSecondaryPOIScreen = true;
                    title.setText(getString(R.string.secondary_pmoi_title));
                    loadSecondaryDamageScreen();
                    setOnBackButtonClickListener(toolbar_back);
                    } else { //not enabled - primary continue button
                     permissionCheck();
                    }
                } else if(view.getTag().toString().equalsIgnoreCase("secondaryContinueButton")) { //secondary continue
                    // Continue marks the secondary area as chosen, while skip clears it. Either
                    // way, review mode then checks whether the primary area changed, and the
                    // normal flow goes to permissions.
                    SecondaryPOIAnalytics(true);
                    vehicleDamageAreaFragment.setSecondaryPOISelected(true);
                    if (isFromReviewScreen) {
                        checkIfPrimaryPOIValueChanged();
                    } else {
                        permissionCheck();
                    }
                } else if(view.getTag().toString().equalsIgnoreCase("skipButton")) { // skip button
                    SecondaryPOIAnalytics(false);
                    vehicleDamageAreaFragment.resetSecondaryPOI();
                    if (isFromReviewScreen) {
                        checkIfPrimaryPOIValueChanged();
                    } else {
                        permissionCheck();
                    }
                } else if (view.getTag().toString().equalsIgnoreCase("takePhotoButton")) {

                    // Runs first so previousPOIValue is refreshed for the comparison below.
                    // Because isTakePhotoScreen is true here, a changed area with STP enabled is
                    // also persisted.
                    checkIfPrimaryPOIValueChanged();
                    if (previousPOIValue == vehicleDamageAreaFragment.getPrimarySelected()) {
                        Log.i("POI values ", "Same");
                        startActivity(new Intent(POIActivity.this, ReviewPhotosActivity.class));
                        finish();
                    } else {
                        // The primary area differs, so photos for areas the new one no longer
                        // needs are pruned before the camera reopens.
                        deleteSTPImages();
                        if (isFromReviewScreen) {
                            // Both edits use the shared_pref_key file and commit synchronously:
                            // the review-screen marker is removed, and the is-from-review marker
                            // is written with its own key name as value.
                            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_pref_key),Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.remove(getString(R.string.shared_pref_key_for_review_screen));
                            editor.commit();
                            SharedPreferences sharedPreferences1 = getSharedPreferences(getString(R.string.shared_pref_key),Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                            editor1.putString(getString(R.string.shared_pref_key_is_from_review_screen),getString(R.string.shared_pref_key_is_from_review_screen));
                            editor1.commit();
                        }
                        // This activity is not finished, so returning from the camera comes back
                        // to the take-photo state.
                        Intent takePhotoScreenIntent = new Intent(POIActivity.this, CustomerPhotoCaptureActivity.class);
                        takePhotoScreenIntent.putExtra("isFromReviewScreen",isFromReviewScreen);
                        takePhotoScreenIntent.putExtra("primarySelectedPOI",vehicleDamageAreaFragment.getPrimarySelected());
                        startActivity(takePhotoScreenIntent);
                    }
                }
            }
        }

        /*
         * Logic for TAKE PHOTO BUTTON click handling
         */
    private void checkIfPrimaryPOIValueChanged() {
        // The "initialPrimaryPOI" value falls back to the area saved in the DataService when that
        // preference was never written.
        SharedPreferences prefs = getSharedPreferences("Old Primary POI", MODE_PRIVATE);
        if (prefs != null) {
            previousPOIValue = prefs.getInt("initialPrimaryPOI", getSavedPoi());
        }
        // With POI disabled, this only refreshes previousPOIValue.
        if (ConfigLookup.poiEnabled(this)) {
            // Example: previous 3 and current 7 with STP enabled. From the secondary state, the
            // screen switches to take-photo. Already on take-photo, both areas are saved. If the
            // values match or STP is off, the areas are saved and the review screen replaces this
            // activity.
            if ((previousPOIValue != vehicleDamageAreaFragment.getPrimarySelected()) && ConfigLookup.stpEnabled(this)) {
                // primary poi newly selected and changed
                Log.i("Already present value ", String.valueOf(previousPOIValue));
                Log.i("present value ", String.valueOf(vehicleDamageAreaFragment.getPrimarySelected()));
                if (!isTakePhotoScreen) {// when we are in secondary screen
                    navigateToPrimaryDamageTakePhoto();
                } else { //when already on take photo screen
                    savePrimaryPoi();
                    if (ConfigLookup.secPoiEnabled(this)) {
                        saveSecondaryPoi();
                    }
                }
            } else { //POI unchanged or STP disabled: save and go to the review screen
                savePrimaryPoi();
                if (ConfigLookup.secPoiEnabled(this)) {
                    saveSecondaryPoi();
                }
                Log.i("POI values ", "Same");
                startActivity(new Intent(POIActivity.this, ReviewPhotosActivity.class));
                finish();
            }
        }
    }

    /**
     * Caches the DataService on first success. On an exception it logs and returns null, leaving
     * the field null so the next call tries again.
     */
    public DataService getDataService(){
       if(dataService != null)
           return dataService;
       try {
           dataService = DataService.getInstance(getApplicationContext());
       } catch (Exception e) {
           log.e(TAG, "getDataService: ", e);
       }
        return dataService;
    }

    private void deleteSTPImages(){
            // Keep-list for the current primary area. Subtracting it from the full stp_meta_names
            // list leaves the names whose photos must go. For area 3 that is Driver Side, Front
            // and Rear, if present in the array.
            ArrayList<String> imageList = getNewSTPImageList(vehicleDamageAreaFragment.getPrimarySelected());
            ArrayList<String> oldImageList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.stp_meta_names)));
            oldImageList.removeAll(imageList);

            if(dataService == null) {
                dataService = getDataService();
            }
            // The collection key is itself read from the DataService under
            // "quick.estimate.image.collection". The same lookup is repeated for the save.
            ImageCollection imageCollection = dataService.getImageCollection(
                    dataService.getForType("quick.estimate.image.collection", String.class));
            List<ImageMetadata> imagesToDeleteFromCollection = new ArrayList<>();

            // Matches are gathered in a separate list and removed afterwards, because removing
            // from getImages() while iterating it would throw ConcurrentModificationException.
            // getMetaNameAngle normalises both sides, compared ignoring case. The inner break adds
            // each image at most once.
            for (ImageMetadata imageMetadata : imageCollection.getImages()) {
                for (String metaName: oldImageList) {
                    if ((com.belremex.qebase.helper.Utility.getMetaNameAngle(imageMetadata.getDescription(), imageMetadata.getAngle())).equalsIgnoreCase(com.belremex.qebase.helper.Utility.getMetaNameAngle(metaName, metaName))) {
                        imagesToDeleteFromCollection.add(imageMetadata);
                        break;
                    }
                }
            }

            imageCollection.getImages().removeAll(imagesToDeleteFromCollection);

            dataService.saveImageCollection(dataService.getForType("quick.estimate.image.collection", String.class), imageCollection);
        // The omit list must be set before reconfigure so the rebuilt capture configuration leaves
        // out the STP-omitted items.
        QEPhotoCaptureConfigurationFactory.getInstance(this).setOmitItem(R.array.OmitForSTP);
        QEPhotoCaptureConfigurationFactory.getInstance(this).reconfigure();
    }

    /**
     * Starts from every stp_meta_names entry and removes the sides the given area does not need.
     * Names absent from the array are ignored by ArrayList.remove. Area 0 or any value above 12
     * keeps the full list, so deleteSTPImages then deletes nothing.
     */
    private ArrayList<String> getNewSTPImageList(int primaryPOISelected) {

        ArrayList<String> imageList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.stp_meta_names)));
        switch (primaryPOISelected){
            case 1://All areas except DS, Rear
                log.i(TAG, "POI selected is 1, filtering out additional images.");
                imageList.remove("Driver Side");
                imageList.remove("Rear");
                break;
            case 2://All areas except DS, Rear
                log.i(TAG, "POI selected is 2, filtering out additional images.");
                imageList.remove("Driver Side");
                imageList.remove("Rear");
                break;
            case 3://All areas except DS, Front, Rear
                log.i(TAG, "POI selected is 3, filtering out additional images.");
                imageList.remove("Driver Side");
                imageList.remove("Front");
                imageList.remove("Rear");
                break;
            case 4://All areas except DS, Front
                log.i(TAG, "POI selected is 4, filtering out additional images.");
                imageList.remove("Driver Side");
                imageList.remove("Front");
                break;
            case 5://All areas except DS, Front
                log.i(TAG, "POI selected is 5, filtering out additional images.");
                imageList.remove("Driver Side");
                imageList.remove("Front");
                break;
            case 6://All areas except DS, PS, Front
                log.i(TAG, "POI selected is 6, filtering out additional images.");
                imageList.remove("Driver Side");
                imageList.remove("Passenger Side");
                imageList.remove("Front");
                break;
            case 7://All areas except PS, Front
                log.i(TAG, "POI selected is 7, filtering out additional images.");
                imageList.remove("Passenger Side");
                imageList.remove("Front");
                break;
            case 8://All areas except PS, Front
                log.i(TAG, "POI selected is 8, filtering out additional images.");
                imageList.remove("Passenger Side");
                imageList.remove("Front");
                break;
            case 9://All areas except PS, Front, Rear
                log.i(TAG, "POI selected is 9, filtering out additional images.");
                imageList.remove("Passenger Side");
                imageList.remove("Front");
                imageList.remove("Rear");
                break;
            case 10://All areas except PS, Rear
                log.i(TAG, "POI selected is 10, filtering out additional images.");
                imageList.remove("Passenger Side");
                imageList.remove("Rear");
                break;
            case 11://All areas except PS, Rear
                log.i(TAG, "POI selected is 11, filtering out additional images.");
                imageList.remove("Passenger Side");
                imageList.remove("Rear");
                break;
            case 12://All areas except PS, Rear, DS
                log.i(TAG, "POI selected is 12, filtering out additional images.");
                imageList.remove("Passenger Side");
                imageList.remove("Rear");
                imageList.remove("Driver Side");
                break;
            default:
                break;
        }
        return imageList;
    }

    /*
    Switch this screen to the primary damage take-photo state.
     */
    private void navigateToPrimaryDamageTakePhoto() {
        // Setting the flag first makes a later checkIfPrimaryPOIValueChanged save the areas
        // instead of re-entering this state.
        isTakePhotoScreen = true;
        title.setText(getString(R.string.take_photo_primary_damage));
        poiWheelInstructions.setVisibility(View.GONE);
        secondaryPoiWheelInstructions.setVisibility(View.GONE);
        takePhotoPoiWheelInstructions.setVisibility(View.VISIBLE);
        damageAreaName.setVisibility(View.VISIBLE);
        classicCarToggleLabel.setVisibility(View.GONE);
        map_layout.setVisibility(View.GONE);
        primary_action_button_layout.setVisibility(View.GONE);
        secondary_action_button_layout.setVisibility(View.GONE);
        take_photo_layout.setVisibility(View.VISIBLE);
        // The plain vehicle drawable replaces the interactive one. The fragment redraws the chosen
        // primary area on it, and onBackButtonClick restores poi_enabled.
        impact.setImageDrawable(getResources().getDrawable(R.drawable.poi_vehicle));
        vehicleDamageAreaFragment.setPrimaryPoiInTakePhotoScreen(vehicleDamageAreaFragment.getPrimarySelected()); // to display selected primary poi
        getPrimaryPOIImpactAreaName(vehicleDamageAreaFragment.getPrimarySelected()); // set primary poi impact area text
        setOnBackButtonClickListener(toolbar_back);
    }

    /**
     * Sets the spoken area name for areas 1 to 12. Any other value leaves the previous text in
     * place.
     */
    private void getPrimaryPOIImpactAreaName(int primarySelected) {
        if (primarySelected == 1) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_1_selected));
        } else if (primarySelected == 2) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_2_selected));
        } else if (primarySelected == 3) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_3_selected));
        } else if (primarySelected == 4) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_4_selected));
        } else if (primarySelected == 5) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_5_selected));
        } else if (primarySelected == 6) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_6_selected));
        } else if (primarySelected == 7) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_7_selected));
        } else if (primarySelected == 8) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_8_selected));
        } else if (primarySelected == 9) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_9_selected));
        } else if (primarySelected == 10) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_10_selected));
        } else if (primarySelected == 11) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_11_selected));
        } else if (primarySelected == 12) {
            damageAreaName.setText(getString(R.string.cd_poi_impact_12_selected));
        }
    }

    private void loadSecondaryDamageScreen() {
        toolbar_back.setVisibility(View.VISIBLE);
        poiWheelInstructions.setVisibility(View.GONE);
        secondaryPoiWheelInstructions.setVisibility(View.VISIBLE);
        takePhotoPoiWheelInstructions.setVisibility(View.GONE);
        damageAreaName.setVisibility(View.GONE);
        classicCarToggleLabel.setVisibility(View.GONE);
        map_layout.setVisibility(View.GONE);
        primary_action_button_layout.setVisibility(View.GONE);
        secondary_action_button_layout.setVisibility(View.VISIBLE);
        take_photo_layout.setVisibility(View.GONE);
        // Locks the primary choice while the secondary one is made. Outside review mode, a saved
        // secondary area above 0 is preselected.
        vehicleDamageAreaFragment.setPrimarySelectionDisabled();
        if (!isFromReviewScreen) {
            if (getSavedSecondaryPoi() > 0) {
                vehicleDamageAreaFragment.setAssignmentSecondaryPOISelected(getSavedSecondaryPoi());
            }
        }
        // Attaching the watcher here lets the secondary choice drive the secondary continue
        // button.
        vehicleDamageAreaFragment.setWatcher(formFillWatcher);
    }

    /**
     * The parameter shadows the field of the same name. Each call replaces the earlier listener,
     * so calling it on every state entry is harmless.
     */
    private void setOnBackButtonClickListener(RelativeLayout toolbar_back) {
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonClick();
            }
        });
    }

    /**
     * From take-photo it returns to the secondary state, enabling continue only when a secondary
     * area exists, since 0 means none. From the secondary state it restores the primary layout for
     * the current mode, unlocks the primary choice and reselects the current primary area.
     */
    private void onBackButtonClick(){
        impact.setImageDrawable(getResources().getDrawable(R.drawable.poi_enabled));
        if (isTakePhotoScreen) {
            isTakePhotoScreen = false;
            isSecondaryPOIScreen = true;
            title.setText(getString(R.string.secondary_pmoi_title));
            loadSecondaryDamageScreen();
            Log.i("vehicleDamageAreaFragment.getSecondarySelected()", " " + vehicleDamageAreaFragment.getSecondarySelected());
            if (vehicleDamageAreaFragment.getSecondarySelected() != 0) {
                secondaryContinueButton.setEnabled(true);
            } else {
                secondaryContinueButton.setEnabled(false);
            }
        } else {
            isSecondaryPOIScreen = false;
            title.setText(getString(R.string.primary_pmoi_title));
            poiWheelInstructions.setVisibility(View.VISIBLE);
            secondaryPoiWheelInstructions.setVisibility(View.GONE);
            if (isFromReviewScreen) {
                classicCarToggleLabel.setVisibility(View.GONE);
                map_layout.setVisibility(View.GONE);
            } else {
                classicCarToggleLabel.setVisibility(View.VISIBLE);
                map_layout.setVisibility(View.VISIBLE);
            }

            primary_action_button_layout.setVisibility(View.VISIBLE);
            secondary_action_button_layout.setVisibility(View.GONE);
            take_photo_layout.setVisibility(View.GONE);
            toolbar_back.setVisibility(View.GONE);
            vehicleDamageAreaFragment.setPrimaryPOISelected(false);
            vehicleDamageAreaFragment.setSelected(vehicleDamageAreaFragment.getPrimarySelected());
        }
    }

    /**
     * Asks for camera and fine location together. Only when all are granted does the onboarding
     * dialog open, with this activity as its proceed listener. Otherwise DevicePermissionsActivity
     * gets the list in "INTENT_REQUIRED_PERMISSIONS".
     */
    private void permissionCheck() {
        final POIActivity activity = this;
        final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
       permissionsHelper= new PermissionsHelper(activity);
       permissionsHelper.On(permissions, new OnSuccess() {
            @Override
            public void success(boolean isAllPermissionsGranted) {
                if (isAllPermissionsGranted) {
                    OnboardingFragmentPOI onboardingFragment = OnboardingFragmentPOI.newInstance(activity);
                    onboardingFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "onboarding");
                } else {
                    Intent intent = new Intent(POIActivity.this, DevicePermissionsActivity.class);
                    intent.putExtra("INTENT_REQUIRED_PERMISSIONS", permissions);
                    startActivity(intent);
                }
            }
        });
    }

    /** The onboarding dialog's Proceed, also after the system recreated the dialog. */
    @Override
    public void onProceed() {
        goToNextScreen();
    }

    /**
     * Saves the areas enabled in config, then branches on the toggle. A match with
     * classicCarToggleValues[1] stores IS_CLASSIC_CAR false and opens the VIN scan. Anything else
     * stores true, sets the capture vehicle type to CLASSIC and opens the camera directly. This
     * activity stays on the back stack either way.
     */
    private void goToNextScreen() {
        LabelValue classicCarToggleSelection = classicCarToggle.getSelected();

        if (ConfigLookup.poiEnabled(this)){
            savePrimaryPoi();
            }

        if (ConfigLookup.secPoiEnabled(this)){
                saveSecondaryPoi();
        }

        if(classicCarToggleSelection.getValue().equals((getResources().getStringArray(R.array.classicCarToggleValues))[1] /* is a Modern Car */)){
            com.belremex.qebase.helper.Utility.setPreferenceKeyBoolean(this, "IS_CLASSIC_CAR", false);
            Intent scanVINActivity = new Intent(this, ScanVINActivity.class);
            startActivity(scanVINActivity);
        }
        else {
            //No VIN scan required, proceed with camera
            com.belremex.qebase.helper.Utility.setPreferenceKeyBoolean(this, "IS_CLASSIC_CAR", true);
            QEPhotoCaptureConfigurationFactory.getInstance(this).setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.CLASSIC);

            Intent startCamera = new Intent(this, CustomerPhotoCaptureActivity.class);
            startActivity(startCamera);
        }
    }

    /**
     * Fetches the DataService directly rather than through the cached field. Any failure is logged
     * and swallowed, so callers continue as if saved.
     */
    protected void savePrimaryPoi() {
        try {
            QeDataUtil.savePoi(DataService.getInstance(getApplicationContext()), vehicleDamageAreaFragment.getPrimarySelected());
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
    }

    protected void saveSecondaryPoi() {
        try {
            QeDataUtil.saveSecondaryPoi(DataService.getInstance(getApplicationContext()), vehicleDamageAreaFragment.getSecondarySelected());
            Log.i("Secondary POI in Poi", " "+vehicleDamageAreaFragment.getSecondarySelected());
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
    }

    /**
     * Appends "Selected Button" straight after the button text, so "No" becomes "NoSelected
     * Button". Picking a toggle also makes the damage wheel clickable and turns its label black.
     */
    @Override
    public void onItemSelected(int buttonIndex, List<Button> availableButtons) {
        log.i(TAG, "Selected toggle index is " + buttonIndex);
        availableButtons.get(buttonIndex).setContentDescription(availableButtons.get(buttonIndex).getText().toString() + "Selected Button");
        Log.i("*** description *** :: ", " " + availableButtons.get(buttonIndex).getContentDescription());
        vehicleDamageAreaFragment.setViewClickable(true);
        damageSelectorLabelTextView.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * In the secondary or take-photo state, back steps within this screen. In review mode it
     * returns normally. Otherwise the user must confirm leaving.
     */
    @Override
    public void onBackPressed() {
        if (isSecondaryPOIScreen) {
            onBackButtonClick();
        }
        else if(isFromReviewScreen) {
            super.onBackPressed();
        }
        else {
            promptToExitPOI();
        }
    }

    /**
     * Returns 0 when nothing is saved or the lookup throws, so callers can test with "> 0".
     */
    private int getSavedPoi() {
        Integer result = null;

        try {
            dataService = getDataService();
            if (QeDataUtil.savedPoiExists(dataService)) {
                result = QeDataUtil.getSavedPoi(dataService);
            }
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
        return result != null ? result : 0;
    }

    private int getSavedSecondaryPoi() {
        Integer result = null;

        try {
            dataService = getDataService();
            if (QeDataUtil.savedSecondaryPoiExists(dataService)) {
                result = QeDataUtil.getSavedSecondaryPoi(dataService);
            }
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
        return result != null ? result : 0;
    }

    private void promptToExitPOI() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so only a button closes it. Confirming calls finishAffinity, finishing
        // this activity and those below it in the task. Declining just dismisses.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.photo_capture_back_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.photo_capture_back_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stubbed.
                    }
                });

        alertDialogBuilder.setMessage(R.string.photo_capture_back_message).setTitle(R.string.photo_capture_back_title);

        // Create alert dialog
        AlertDialog alert = alertDialogBuilder.create();

        // Dialog buttons exist only once shown, so bolding them waits for onShow.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog dialog2 = ((AlertDialog)dialog);

                dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
            }
        });

        alert.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Analytics are reported with the helper's pending callback before the result is handed to
        // that helper.
        AnalyticsUtility.reportAnalytics(permissions,grantResults,permissionsHelper.getOnPermission());
        permissionsHelper.handlePermissionResults(requestCode, permissions, grantResults);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The contains check writes the marker only once, with the key name
        // as value, committed synchronously.
        markPOIScreenIsReached();
    }

    private void markPOIScreenIsReached() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_key),Context.MODE_PRIVATE);

        if(!sharedPreferences.contains(getString(R.string.shared_pref_key_for_poi_screen))) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(getString(R.string.shared_pref_key_for_poi_screen),getString(R.string.shared_pref_key_for_poi_screen));
            editor.commit();
        }
    }

    /**
     * Falls back to the generic toolbar id when this layout's POI toolbar was not found.
     */
    public View getViewToolbar() {
        if (mToolbar != null) {
            return mToolbar;
        } else {
            return super.findViewById(R.id.toolbar);
        }
    }
}
