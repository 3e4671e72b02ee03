/*
 * Shows the potential vehicle matches and the VIN for a salvor flow, and decides whether a VIN
 * photo must still be taken before returning to the caller. onCreate builds the toolbar and views
 * and loads any VIN photo already held by DataService. It then reads the matches, VIN and image
 * path from the Intent and lets matches stored through SalvorDataUtil replace the Intent's.
 * Tapping a row calls next, which saves the matches and then either starts TakePhotoSalvorActivity
 * or saves the VIN image and finishes with result 11. The scanned_or_photo_taken flag chooses
 * between those paths, and onActivityResult reloads the photo so the flag is current for the next
 * tap.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.ConfirmVehicleListAdapter;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

public class SelectVehicleSalvorActivity extends AppCompatActivity
{
    /*
     * Constants
     */
    public static final int REQUEST_TAKE_PHOTO = 50;
    private static final String TAG = "SelectVehSalvAct";
    
    /*
     * Members
     */
    private Toolbar toolbar;
    /**
     * Stays null if DataService.getInstance throws in onCreate; setupImage and saveImage both read
     * from it.
     */
    private DataService dataService;
    private TextView mPagerHeader;
    private ListView matchVehicleListView;
    private ImageView backIcon;
    private ConfirmVehicleListAdapter listAdapter;
    /**
     * Set from the potential_matches extra, then replaced by the copy stored through
     * SalvorDataUtil when one exists, and saved back in next.
     */
    private  PotentialVehicleMatches mMatches;
    private TextView mVIN;
    private LinearLayout vinSection;
    private ImageView vinPhoto;
    private LinearLayout vin_photo_section_ll;
    /**
     * Path from the put_extra_image_path extra; saveImage decodes this file, not the image held in
     * the VIN collection.
     */
    private String imagePath;
    /**
     * Becomes true when a VIN image is found in the VIN collection or the Intent reports a scanned
     * VIN; when true, next skips the photo screen.
     */
    private boolean scanned_or_photo_taken = false;
    
    private String mVINVal;
    
    //logger
    protected final SDKLogger log = SDKLoggerFactory.getLogger();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // System Bar color override
        Window window = getWindow();
        // The translucent flag must be cleared and system bar background drawing enabled for
        // setStatusBarColor to take effect; that call exists only from API 21, hence the version
        // check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.header_background));
        }

        try
        {
            dataService = DataService.getInstance(getApplicationContext());
        }
        catch (Exception e)
        {
            // A failed lookup is only logged, so the screen still opens.
            log.e(SelectVehicleSalvorActivity.class.toString(), e.getMessage(), e);
        }
        
        setContentView(R.layout.activity_select_vehicle_salvor);

        // Order matters: both init calls need the inflated layout, getIntentValues writes into
        // views found by initUIcomponents, and initialize runs last so stored matches override the
        // Intent's.
        initTitleBar();

        initUIcomponents();
        
        getIntentValues();
        
        initialize();
        
        // Without matches the list gets no adapter and no click listener, so rows do nothing.
        if(mMatches != null) {
            listAdapter= new ConfirmVehicleListAdapter(this,mMatches);

            matchVehicleListView.setAdapter(listAdapter);
            // The tapped position is not used; every row leads to the same next call, which saves
            // the whole match set.
            matchVehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapter,
                                        View v,
                                        int position,
                                        long arg3)
                {
                    //go to the next screen
                    next(null);
                }
            });
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, including a cancelled photo screen; setupImage
        // changes the screen only if a VIN image now exists, and then sets the flag so the next
        // tap finishes.
        setupImage();
    }
    
    // Setup image for VIN section
    private void setupImage() {
        // Needs both an existing key and a non-null collection; the first image's id then fetches
        // the full bytes, so the collection must hold at least one image, which is decoded at full
        // size.
        if(dataService.imageCollectionExists(SalvorDataUtil.getVinPhotoCollectionKey(this)) && dataService.getImageCollection(SalvorDataUtil.getVinPhotoCollectionKey(this)) != null) {
            ImageData img_data = dataService.getImageData(dataService.getImageCollection(SalvorDataUtil.getVinPhotoCollectionKey(this)).getImages().get(0).getId());
            Bitmap myBitmap = BitmapFactory.decodeByteArray(img_data.getFullImage(), 0, img_data.getFullImage().length);
            vinPhoto.setImageBitmap(myBitmap);
            vin_photo_section_ll.setVisibility(View.VISIBLE);
            vin_photo_section_ll.setContentDescription("VIN Thumbnail Image");
            vin_photo_section_ll.setClickable(false);
            scanned_or_photo_taken = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED, unlike
        // goBackToInspectionDetailActivity, which sets 11.
        finish();
    }

    private void getIntentValues() {
        mMatches = (PotentialVehicleMatches)getIntent().getSerializableExtra("potential_matches");
        
        mVINVal = getIntent().getStringExtra("put_extra_vin");
        
        imagePath = getIntent().getStringExtra("put_extra_image_path");
        
        // A null or empty VIN leaves the section as the layout defines it; otherwise it is shown
        // and its content description is the title string, a space, then the VIN text.
        if(mVINVal != null && !mVINVal.equals("")) {
            findViewById(R.id.vin_section).setVisibility(View.VISIBLE);
            
            mVIN.setText(mVINVal);
            vinSection.setContentDescription(getResources().getString(R.string.title_vin)+" "+mVIN.getText().toString());
        }
        
        // A scanned VIN also counts as done; a value set earlier in onCreate is kept.
        boolean vinScanned = getIntent().getBooleanExtra("VIN_SCANNED", false);
        // Runs after initUIcomponents, so setupImage has already read the VIN collection before
        // its key is deleted here.
        if(vinScanned) {
            scanned_or_photo_taken = true;
            SalvorDataUtil.deleteKey(this, SalvorDataUtil.getVinPhotoCollectionKey(this));
        }
    }

    private void initialize() {
        // A null result keeps the Intent's value, which may itself be null.
        if(SalvorDataUtil.retrieveMatches(this) != null){
            mMatches = SalvorDataUtil.retrieveMatches(this);
        }
    }
    
    // Initialize Toolbar
    private void initTitleBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar_select_vehicle);
        setSupportActionBar(toolbar);
        // The built-in title is hidden; the layout's toolbar_title TextView shows the screen title
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mPagerHeader = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mPagerHeader.setText(getString(R.string.select_vehicle));
        
        // Marks the title as a heading for accessibility services.
        ViewCompat.setAccessibilityDelegate(toolbar.findViewById(R.id.toolbar_title), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }
    
    // Initialize UI components
    private void initUIcomponents(){
        backIcon = (ImageView) findViewById(R.id.toolbar_back_button);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        matchVehicleListView = (ListView) findViewById(R.id.vehicle_match_listview);
        
        mVIN = (TextView) findViewById(R.id.vin_tv);
        
        vinSection = (LinearLayout) findViewById(R.id.vin_section);
        
        vinPhoto = (ImageView) findViewById(R.id.vin_photo);
        
        vin_photo_section_ll = (LinearLayout) findViewById(R.id.vin_photo_section);
        
        // Called before getIntentValues, so a VIN photo already held by DataService shows as soon
        // as the screen opens.
        setupImage();
    }
    
    /*
     * @Purpose - Save the potential matches and go to next page
     */
    public void next(View view)
    {
        // Saved before either branch, so initialize reloads these matches if this screen is
        // created again.
        SalvorDataUtil.saveMatches(this,mMatches);
        
        // Go to take photo activity to add vin photo.
        if(!SalvorDataUtil.getVinComplete(this) && !scanned_or_photo_taken) {
            goToTakePhotoActivity();
        } else {
            // saveImage catches and logs its own errors, so the screen returns to the caller even
            // when saving fails.
            saveImage();
            goBackToInspectionDetailActivity();
        }
    }
    
    /**
     * 
     * @purpose    Take photo selection is completed, go back to Inspection Detail Screen
     */
    private void goBackToInspectionDetailActivity() {
        // Once this flag is stored, a later call to next takes the save-and-return branch whatever
        // scanned_or_photo_taken is; 11 is the result code the caller receives.
        SalvorDataUtil.saveVinComplete(SelectVehicleSalvorActivity.this);
        
        setResult(11);
        finish();
    }
    
    /**
     * 
     * @purpose    Go to take photo screen to add vin photo.
     */
    private void goToTakePhotoActivity() {
        // Go to take photo activity to add vin photo.
        Intent intent_takephoto = new Intent(this, TakePhotoSalvorActivity.class);
        // The photo screen gets the VIN collection key, the same key setupImage reads on return;
        // onActivityResult does not check request code 1.
        intent_takephoto.putExtra("TAKE_PHOTO_KEY", SalvorDataUtil.getVinPhotoCollectionKey(this));
        startActivityForResult(intent_takephoto, 1);        
    }
    
    //*********** Action Bar Related ******************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        // This description is replaced with menu_expand_selected when the item is tapped.
        MenuItemCompat.setContentDescription(menu.findItem(R.id.action_show_menu), "Menu Collapse Selected");
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        if(item.getItemId() == R.id.action_show_menu){
            // Is toolbar setup null?
            if(toolbar != null){
                // Overflow menu on right side
                if(toolbar.findViewById(R.id.action_show_menu) != null){
                    toolbar.findViewById(R.id.action_show_menu).setContentDescription(getString(R.string.menu_expand_selected));
                }
                // Show the dialog after a short delay.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run()
                    {
                        QvUserHelpDialog.showMenuDialog(SelectVehicleSalvorActivity.this, toolbar);
                    }
                }, 100);
            } else {
                // Message that toolbar is not setup.
                Toast.makeText(this, "Toolbar not setup.", Toast.LENGTH_SHORT).show();
            }
        }
        // Every item is reported as handled, including ones other than action_show_menu.
        return true;
    }
    
    protected void saveImage() {
        try
        {
            log.i(TAG, "Saving vin scanned Image. ");  
            
            log.i(TAG, "Image path is " +imagePath); 
            
            String collectionId = SalvorDataUtil.getVinPhotoCollectionKey(this);
            
            log.i(TAG, "Image collection is " +collectionId); 

            byte[] fullImageBytes = null; 
            byte[] thumbnailBytes = null;
            
            // Create the asset metadata. This will be saved seperately from the actual raw image bytes
            ImageMetadata metaData = new ImageMetadata();
            metaData.setAngle("VIN");
            metaData.setDescription("VIN");
            metaData.setName("VIN");
            metaData.setOrder(0);
            metaData.setCollectionId(collectionId);

            metaData.setImageUploadOrder(-1);
            metaData.setType(IMAGE_TYPE.VIN);
            metaData.setRetakeEnabledFlag(getString(R.string.additional_photo_retake_enabled_flag));

            metaData.setLatitude("0");
            metaData.setLongitude("0");
            
            // The file at imagePath is decoded at full size; extractThumbnail scales and
            // center-crops it to 100 by 100 pixels.
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            Bitmap bmThum = ThumbnailUtils.extractThumbnail(bm, 100, 100);

            // compress the image

            fullImageBytes = QEImageHelper.compressAsJPEG(bm, 80).toByteArray();
            // The full image is compressed at JPEG quality 80 and the thumbnail at 40.
            thumbnailBytes = QEImageHelper.compressAsJPEG(bmThum, 40).toByteArray();
            
            ImageData ia = new ImageData();
            ImageThumbnail it = new ImageThumbnail();
            ia.setFullImage(fullImageBytes);
            it.setThumbnail(thumbnailBytes);
            
            // Set image metadata
            metaData.setLastModified(System.currentTimeMillis());
            // Image, thumbnail and metadata share the metadata's id; setupImage relies on this
            // when it passes a collection image's id to getImageData.
            ia.setId(metaData.getId());
            it.setId(metaData.getId());
            
            // Save the image
            dataService.saveImage(collectionId, metaData, ia, it);

        }
        catch (Exception e)
        {
            // Any failure is only logged and nothing is returned, so next still goes on to
            // goBackToInspectionDetailActivity.
            log.e(TAG, e.getMessage(), e);
        }
    }
    
}
