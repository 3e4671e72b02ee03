/*
 * Lets the user enter the vehicle's odometer reading, or mark it as not visible, while showing the
 * odometer photo when one is stored. onCreate picks an image collection key from the Intent or
 * user preferences, loads the DataService and finds the photo in that collection. onResume
 * restores the saved reading and "not visible" state, then attaches the checkbox listener that
 * disables and clears the text field. The save button and the back key both go through
 * saveOdometerAndPhoto, which stores the state in SalvorDataUtil or the persistence service and,
 * when the entry is complete, sets result code RESULT_ODOMETER_SUBMITTED.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

import java.util.List;

/**
 * Pick the Odometer reading for this vehicle
 */
public class OdometerActivity extends LogSupportActivity {
    /**
     * Result code set by saveOdometerAndPhoto only when a reading was entered or "not visible" is
     * checked.
     */
    public static final int RESULT_ODOMETER_SUBMITTED = 33;
    /**
     * Collection searched for the odometer photo; when it equals
     * SalvorDataUtil.getOdometerPhotoCollectionKey, the screen also shows the hamburger menu and
     * reads the reading straight from SalvorDataUtil.
     */
    private String IMAGE_COLLECTION_KEY;
    private static final String TAG = "OdometerActivity";
    private EditText enterOdometer;
    private Toolbar toolbar;
    private CheckBox notVisibleCheckbox;
    private TextView notVisibleTextView;
    private Button saveButton;
    /**
     * Set by getDataService in onCreate and read by the photo lookup that follows it.
     */
    private DataService dataService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odometer);

        // A "TAKE_PHOTO_KEY" extra takes precedence; without it the key comes from the initial
        // collection key stored in user preferences.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("TAKE_PHOTO_KEY")) {
            IMAGE_COLLECTION_KEY = (String) getIntent().getExtras().get("TAKE_PHOTO_KEY");
        } else {
            IMAGE_COLLECTION_KEY = QvUserPreferencesUtil.getInitialCollectionKey(this);
        }
        toolbar = findViewById(R.id.toolbar_with_back_ss);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.odometer);

        //Sets the visual aspects of the toolbar
        ViewCompat.setAccessibilityDelegate(toolbarTitle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        Utility.setStatusBarColor(this);

        ImageView back = (ImageView) toolbar.findViewById(R.id.toolbar_back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        enterOdometer = (EditText) findViewById(R.id.odometer_number);
        enterOdometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The user changed the odometer value, so re-check the save button
                updateSaveButton();
            }
        });

        notVisibleCheckbox = (CheckBox) findViewById(R.id.odometer_not_visible);
        notVisibleTextView = (TextView) findViewById(R.id.notVisibleTextView);
        saveButton = (Button) findViewById(R.id.odometer_save_button);
        // Save starts disabled; updateSaveButton enables it once there is text or the checkbox is
        // checked.
        saveButton.setEnabled(false);

        //fetch and set odometer image
        //implicitly creates a data service used everywhere in this Activity
        getDataService();

        // The photo lookup runs only for a non-null, non-empty key whose collection exists.
        if(IMAGE_COLLECTION_KEY!=null && !"".equals(IMAGE_COLLECTION_KEY) && dataService.imageCollectionExists(IMAGE_COLLECTION_KEY)) {
            // In the dedicated odometer collection the first image is taken as the odometer photo.
            if(IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(this))){
                List<ImageMetadata> images = dataService.getImageCollection(IMAGE_COLLECTION_KEY).getImages();
                try {
                    // An empty image list makes get(0) throw; the catch below logs it and shows
                    // the "not available" toast.
                    ImageMetadata image = images.get(0);
                    ImageData imageData = dataService.getImageData(image.getId());
                    if(imageData!=null){
                        Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageData.getFullImage(), 0, imageData.getFullImage().length);
                        ImageView imageView = findViewById(R.id.odometer_image);
                        //Set the odometer image
                        imageView.setImageBitmap(imageBitmap);
                        if(image.getName()!=null && !"".equals(image.getName())){
                            String contentDesc= image.getName() + " Image";
                            imageView.setContentDescription(contentDesc);
                        }
                    }
                }
                catch (Exception ex){
                    log.d("Odometer screen ", ex.toString());
                    // onCreate already runs on the UI thread, so runOnUiThread shows the toast
                    // right away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OdometerActivity.this, "Odometer is not available.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            else{
                // In any other collection the photo is the first image whose description is
                // exactly "Odometer"; if none matches, no image is shown and no toast appears.
                List<ImageMetadata> images = dataService.getImageCollection(IMAGE_COLLECTION_KEY).getImages();
                if (images != null) {
                    ImageMetadata image = null;
                    for (ImageMetadata im : images) {
                        String imageDescription = im.getDescription();
                        if ("Odometer".equals(imageDescription)) {
                            image = im;
                            break;
                        }
                    }
                    if (image != null) {
                        try {
                            ImageData imageData = dataService.getImageData(image.getId());
                            if (imageData != null) {
                                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageData.getFullImage(), 0, imageData.getFullImage().length);
                                ImageView imageView = findViewById(R.id.odometer_image);
                                //Set the odometer image
                                imageView.setImageBitmap(imageBitmap);
                                if (image.getName() != null && !"".equals(image.getName())) {
                                    String contentDesc = image.getName() + " Image";
                                    imageView.setContentDescription(contentDesc);
                                }
                            }
                        } catch (Exception ex) {
                            log.d("Odometer screen ", ex.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OdometerActivity.this, "Odometer is not available.", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }
                }
            }


        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        //restore any current odometer selection
        String storedOdometer = "";
        try {
            Integer odometer = SalvorDataUtil.retrieveOdometer(this);
            // A stored reading of 0 counts as no reading; saveOdometerAndPhoto stores 0 when "not
            // visible" is checked in PC mode.
            if (odometer != null && odometer != 0) {
                int odometerVal = odometer;
                storedOdometer = Integer.toString(odometerVal);
            } else {
                storedOdometer = "";
            }
            // For the dedicated odometer collection the reading is read again and replaces the
            // value above: 0 becomes "0" here, and null leaves the field unchanged.
            if(IMAGE_COLLECTION_KEY!=null && IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(this))){
                Integer currentOdometer = SalvorDataUtil.retrieveOdometer(this);
                if (currentOdometer == null) {
                    storedOdometer = null;
                } else {
                    int odometerVal = currentOdometer;
                    storedOdometer = Integer.toString(odometerVal);
                }
            }
            else{
                // Otherwise a string saved under the odometer key in the persistence service
                // replaces the value above; if nothing is saved there, the earlier value is kept.
                if (DataService.getInstance(this).getPersistenceService().exists(QuickValPhotoCaptureConfigurator.getOdometerKey(this))) {
                    storedOdometer = DataService.getInstance(this).getPersistenceService().find(QuickValPhotoCaptureConfigurator.getOdometerKey(this), String.class);
                }
            }
        } catch (Exception e) {
            log.e(TAG, "onResume: ", e);
        }
        // A null or empty value leaves whatever text the field already holds.
        if(storedOdometer!=null && !storedOdometer.equals(""))
            enterOdometer.setText(storedOdometer);

        //restore earlier selected odometer not visible value, if any.
        if (SalvorDataUtil.salvorPcModeEnabled(this)) {
            notVisibleCheckbox.setChecked(SalvorDataUtil.getOdometerNotVisible(this));
        } else {
            notVisibleCheckbox.setChecked(QuickValPhotoCaptureConfigurator.isOdometerNotVisible());
        }
        if (notVisibleCheckbox.isChecked()) {
            // Clearing the text also fires the TextWatcher, which re-runs updateSaveButton.
            enterOdometer.setEnabled(false);
            enterOdometer.setText("");
        } else {
            enterOdometer.setEnabled(true);
            enterOdometer.setHint(getString(R.string.odometer_enter_text_hint));
        }

        //wire up a listener so the odometer enter text is disabled and cleared if the "not visible" option is chosen.
        notVisibleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enterOdometer.setEnabled(false);
                    enterOdometer.setText("");
                    AnalyticsUtility.postEvent(AnalyticsEventType.NOTVISIBLE_CLICKED_SELECT.getDesc(), AnalyticsEventType.NULL.getDesc());
                    // The checkbox's content description is updated 100 ms later through a Handler
                    // on the current thread, and names the label text next to it.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            buttonView.setContentDescription("Checked " + notVisibleTextView.getText().toString()  + " Checkbox");
                        }
                    }, 100);
                } else {
                    enterOdometer.setEnabled(true);
                    enterOdometer.setHint(getString(R.string.odometer_enter_text_hint));
                    AnalyticsUtility.postEvent(AnalyticsEventType.NOTVISIBLE_CLICKED_NOTSELECT.getDesc(), AnalyticsEventType.NULL.getDesc());
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            buttonView.setContentDescription("Not Checked " + notVisibleTextView.getText().toString()  + " Checkbox");
                        }
                    }, 100);
                }
                // Called after either branch so the save button follows the new checkbox state.
                updateSaveButton();
            }
        });

        // Update UI
        updateSaveButton();
    }

    //Method to startup the Dataservice which will be used to get the image and bitmap. For image collection//
    public void getDataService() {
        try {
            // If getInstance throws, the error is logged and dataService keeps its earlier value.
            dataService = DataService.getInstance(getApplicationContext());
        } catch (Exception ex) {
            log.e(TAG, "getDataService: ", ex);
        }
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        // The answer comes from a boolean resource, so builds can differ without code changes.
        return getResources().getBoolean(R.bool.enable_adjuster_menu);
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Save the value as the current odometer reading for the vehicle, and dismiss the activity.
     * @param view The clicked view.
     */
    public void saveButton(View view) {
        saveOdometerAndPhoto();
        finish();
    }

    @Override
    public void onBackPressed() {
        //Save odometer input if user clicks on back
        saveOdometerAndPhoto();
        super.onBackPressed();
    }

    private void saveOdometerAndPhoto() {
        Log.d(TAG, "saveOdometerAndPhoto() called");
        //save not-visible state.
        boolean notVisible = notVisibleCheckbox.isChecked();
        // The not-visible flag goes to both stores, so it is written whether or not PC mode is on.
        QuickValPhotoCaptureConfigurator.setOdometerNotVisible(notVisible);
        SalvorDataUtil.saveOdometerNotVisible(this, notVisible);
        //now save the reading, if applicable
        String odometerValue = enterOdometer.getText().toString();
        if (!notVisible) {
            if(!odometerValue.equals("")) {
                try {
                    if (SalvorDataUtil.salvorPcModeEnabled(this)) {
                        // In PC mode the text is parsed as an int; a value such as "9999999999" is
                        // out of int range, so parseInt throws and the catch only logs it. Outside
                        // PC mode the raw string is saved without parsing.
                        SalvorDataUtil.saveOdometer(this, Integer.parseInt(odometerValue));
                    } else {
                        DataService.getInstance(this).getPersistenceService().save(QuickValPhotoCaptureConfigurator.getOdometerKey(this), odometerValue);
                    }
                }
                catch(Exception ex){
                    log.e(TAG, "saveOdometerAndPhoto: ", ex);
                }
            }
        } else {
            if (SalvorDataUtil.salvorPcModeEnabled(this)) {
                // A reading of 0 marks "not visible" in PC mode, which onResume then reads as no
                // reading.
                SalvorDataUtil.saveOdometer(this, 0);
            }
        }
        //save completion of this step
        if (odometerEntryComplete()) {
            Log.i(TAG, "saveOdometerAndPhoto: saving entry complete ");
            SalvorDataUtil.saveOdometerComplete(this);
            setResult(RESULT_ODOMETER_SUBMITTED);
        }
    }

    private boolean odometerEntryComplete() {
        // Complete when "not visible" is checked or the field holds any text, digits or not.
        return notVisibleCheckbox.isChecked() || (!"".equals(enterOdometer.getText().toString()) && enterOdometer.getText() != null);
    }

    private void updateSaveButton() {
        // The save button follows the same rule as odometerEntryComplete.
        if (notVisibleCheckbox.isChecked() || !enterOdometer.getText().toString().equals("")) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The hamburger-only menu is used only for the dedicated odometer collection; other keys
        // get the base class menu.
        if(IMAGE_COLLECTION_KEY!=null && IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(this))) {
            getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
            // Sets the accessibility text that is read out while the menu is collapsed.
            MenuItemCompat.setContentDescription(menu.findItem(R.id.action_show_menu), "Menu Collapse Selected");
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the dedicated odometer collection every item is handled here and reported as
        // consumed, so the base class never sees it.
        if(IMAGE_COLLECTION_KEY!=null && IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(this))) {

            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_show_menu) {
                if (toolbar != null) {
                    if(toolbar.findViewById(R.id.action_show_menu) != null) {
                        // Before the dialog opens, the menu button's description changes to the
                        // "expanded" text.
                        toolbar.findViewById(R.id.action_show_menu).setContentDescription((getString(R.string.menu_expand_selected)));
                    }
                    // The menu dialog opens 100 ms later, anchored to the toolbar.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QvUserHelpDialog.showMenuDialog(OdometerActivity.this, toolbar);
                        }
                    }, 100);
                } else {
                    Toast.makeText(this, "Toolbar not setup.", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
