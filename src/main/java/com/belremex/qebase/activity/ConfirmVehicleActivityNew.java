/*
 * Shows the vehicle matches passed in the launching intent as a list with an extra footer card,
 * lets the user pick one, and on confirm saves that choice and opens either the vehicle address
 * screen or photo capture. onCreate reads the intent extras first, then builds the adapter from
 * them, adds the footer and wires the listeners. A row click and a footer click both set the
 * shared selectedVehicleInfo and save its standard vehicle id; the confirm handler reads that
 * value. The toolbar back button, the go-back button and the system back key each open
 * ScanVINActivity and then finish this screen.
 */
package com.belremex.qebase.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.adapter.ConfirmVehicleListAdapterNew;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.qebase.userhistory.UserInfoHistoryList;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.dto.PotentialVehicleMatchesNew;
import com.belremex.sdk.android.dto.SelectedVehicleInfoNew;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;

import java.util.List;

public class ConfirmVehicleActivityNew extends LogSupportActivity
{	
	
	/**
	 * Log tag, used only when the confirm handler catches an exception.
	 */
	private static final String TAG = "ConfirmVehicleActivity";
	
	/**
	 * Index of the last clicked list row, or -1 before any row click; being static, it keeps its
	 * value across instances of this activity.
	 */
	public static int selectedPosition = -1;
	private PotentialVehicleMatchesNew mMatches;
	/**
	 * Set true on the first footer click and never set back to false here, so every later row
	 * click also resets the footer's background.
	 */
	private boolean isFooterViewSelected = false;
	private Button confirmButton;
	private Button goBackButton;
	/**
	 * Match the confirm handler will save; null until a row or the footer is clicked.
	 */
	private SelectedVehicleInfoNew selectedVehicleInfo = null;
	ConfirmVehicleListAdapterNew listAdapter;
	private View footerView;
	private LayoutInflater layoutInflater = null;
	private boolean isListItemSelected = false;

	private TextView mPagerHeader;
	private RelativeLayout mBackButton;
	String mVINVal;

	private ListView vehicleModelListView;
	/**
	 * Image path from the intent; whether it is null decides which scan flags the confirm handler
	 * writes.
	 */
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_vehicle_new);
		setTitle(getResources().getString(R.string.confirm_vehicle_title));
		Utility.setStatusBarColor(this);

		initTitleBar();

		initUIComponents();
		
		// Must run before the adapter is built, because the adapter takes mMatches.
		getPotentialMatches();
		
		listAdapter = new ConfirmVehicleListAdapterNew(this, mMatches, vehicleModelListView);
		
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the list as parent but not attached, so the list's layout params apply;
		// addFooterView attaches it as the last row.
		footerView = layoutInflater.inflate(R.layout.confirm_vehicle_footer_item, vehicleModelListView, false);
		// Added before setAdapter so the list wraps the adapter with the footer; getCount then
		// includes the footer row.
		vehicleModelListView.addFooterView(footerView);

		vehicleModelListView.setAdapter(listAdapter);

		// -1 means no row is highlighted when the screen opens.
		listAdapter.setSelectedIndex(-1);
		listAdapter.notifyDataSetChanged();

		Log.i("List Count "," "+vehicleModelListView.getCount()+ " ");

		setOnClickListener();

		com.belremex.qebase.helper.Utility.addAdjusterMenu(getApplicationContext(),this,getViewToolbar(), false);

	}
	
	private void setOnClickListener()
	{
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				try {
					confirmVehicleAnalytics();

					// The key joins the current claim reference id with a fixed suffix, so each
					// claim keeps its own saved vehicle.
					DataService.getInstance(getApplicationContext())
							.getPersistenceService()
							.save(AppState.CLAIM_REF_ID + "quick.estimate.selected.vehilce", selectedVehicleInfo);

					SDKConfigurator.setSelectedVehicleInfoNew(selectedVehicleInfo);
					com.belremex.qebase.helper.Utility.saveVinValue(ConfirmVehicleActivityNew.this, selectedVehicleInfo.getVin());
					com.belremex.qebase.helper.Utility.getCurrentLocation(ConfirmVehicleActivityNew.this);
					// Only the camera VIN scan path sets this true; the QR path stores the image
					// but leaves it false, and the value goes out as skip_vin_photocapture.
					boolean isVINFetchSuccess = false;

					// Example: coming from the QR scan with an image path stores the path and sets
					// both scan flags true; with no image path both flags become false.
					if(imagePath != null && getIntent().getStringExtra("intent_from_activity").equals("intent_from_scan_vin")){
						com.belremex.qebase.helper.Utility.setPreferenceKeyString(ConfirmVehicleActivityNew.this, "save_vin_image_path_sp", imagePath);
						com.belremex.qebase.helper.Utility.setPreferenceKeyBoolean(ConfirmVehicleActivityNew.this,"is_vin_scanned_success",true);
						com.belremex.qebase.helper.Utility.setPreferenceKeyBoolean(ConfirmVehicleActivityNew.this,"is_QR_vin_scanned_success",false);
						isVINFetchSuccess = true;
					}else if(imagePath != null && getIntent().getStringExtra("intent_from_activity").equals("intent_from_qr_scan_vin")){
						com.belremex.qebase.helper.Utility.setPreferenceKeyString(ConfirmVehicleActivityNew.this, "save_vin_image_path_sp", imagePath);
						com.belremex.qebase.helper.Utility.setPreferenceKeyBoolean(ConfirmVehicleActivityNew.this,"is_vin_scanned_success",true);
						com.belremex.qebase.helper.Utility.setPreferenceKeyBoolean(ConfirmVehicleActivityNew.this,"is_QR_vin_scanned_success",true);
					}else{
						// Overwrites the flags with false so values from an earlier scan are not
						// left in place.
						com.belremex.qebase.helper.Utility.setPreferenceKeyBoolean(ConfirmVehicleActivityNew.this,"is_vin_scanned_success",false);
						com.belremex.qebase.helper.Utility.setPreferenceKeyBoolean(ConfirmVehicleActivityNew.this,"is_QR_vin_scanned_success",false);
					}

					// A config switch picks the next screen; both targets get the body style code
					// of the chosen match.
					if (ConfigLookup.vehicleLocationAddressEnabled(ConfirmVehicleActivityNew.this)) {
						goToVehicleAddress(selectedVehicleInfo.getVin(), imagePath,isVINFetchSuccess, selectedVehicleInfo.getBodyStyleCode());
					} else {
						goToTakePhotos(selectedVehicleInfo.getBodyStyleCode());
					}
				}
				catch (Exception e) {
					log.e(TAG, "onClick: ", e);
				}
			}
		});
		
		// Same behaviour as the toolbar back button and the system back key.
		goBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToScanVIN();
				finish();
			}
		});
		
		vehicleModelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Kept so a later footer click can reset this row's background.
				previousSelectedItem = view.findViewById(R.id.vehicleListItemLayout);

				// Moves the highlight off the footer once the user picks a row after it.
				if(isFooterViewSelected && footerView!=null && footerView.findViewById(R.id.footerBaseModelLayout)!=null) {
					footerView.findViewById(R.id.footerBaseModelLayout).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_view_background,null));
				}

				Log.i("vehicleModelListView.getChildCount() "," "+vehicleModelListView.getAdapter().getCount()+ " "+position);
				if(mMatches != null && mMatches.getInfos()!=null){

					// The position indexes getInfos directly, so row 0 is the first match; the
					// adapter gets the same index to draw the highlight.
					selectedPosition = position;
					listAdapter.setSelectedIndex(selectedPosition);
					listAdapter.notifyDataSetChanged();
					isListItemSelected = true;

					// Replaces any choice made through the footer.
					selectedVehicleInfo = mMatches.getInfos().get(selectedPosition);
					Log.i("selectedVehicleInfo "," "+mMatches.getInfos().get(selectedPosition).getYear()+" "+mMatches.getInfos().get(selectedPosition).getMakeName()+" "+mMatches.getInfos().get(selectedPosition).getModelName());
					saveStandardVehicleId(selectedVehicleInfo.getStandardVehicleId());
					
					confirmButton.setEnabled(true);
				}else{
					Log.i("footer view"," ");
				}

			}
		});
		
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Marks the footer as chosen so the row click handler knows to clear its highlight
				// later.
				isFooterViewSelected = true;
				footerView.setSelected(true);
				footerView.findViewById(R.id.footerBaseModelLayout).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_state_pressed,null));
				confirmButton.setEnabled(true);
				
				// The previous row's background is reset only if a row was clicked before the
				// footer.
				if(isListItemSelected && vehicleModelListView!=null) {
					vehicleModelListView.clearFocus();

					if(previousSelectedItem!=null) {
						previousSelectedItem.setBackground(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.card_view_background,null));
					}
				}
				if(mMatches != null && mMatches.getInfos()!=null){
					// The footer always chooses the first match, the same entry as row 0, so both
					// paths can save the same vehicle.
					selectedVehicleInfo = mMatches.getInfos().get(0);
					saveStandardVehicleId(selectedVehicleInfo.getStandardVehicleId());

					Log.i("selectedVehicleInfo "," "+mMatches.getInfos().get(0).getYear()+" "+mMatches.getInfos().get(0).getMakeName()+" "+mMatches.getInfos().get(0).getModelName());
				}
			}
		});
	}

	/**
	 * Layout of the last clicked row; null until a row is clicked.
	 */
	View previousSelectedItem;

	/**
	 * Forwards the VIN, the scan flag, the body style and the launching screen's marker to the
	 * vehicle address screen.
	 */
	private void goToVehicleAddress(String vin, String imagePath, boolean isVINFetchSuccess,
									String bodyStyleCode){
		Intent goToVehicleLocationAddress = new Intent(ConfirmVehicleActivityNew.this,
				VehicleLocationAddressActivity.class);
		goToVehicleLocationAddress.putExtra("put_extra_vin", vin);
		goToVehicleLocationAddress.putExtra("skip_vin_photocapture", isVINFetchSuccess);
		goToVehicleLocationAddress.putExtra("put_extra_body_type", bodyStyleCode);
		goToVehicleLocationAddress.putExtra("intent_from_activity",
				getIntent().getStringExtra("intent_from_activity"));
		// The image path extra is added only when a path exists, so the next screen can tell that
		// none was given.
		if (imagePath != null) {
			goToVehicleLocationAddress.putExtra("put_extra_image_path", this.imagePath);
		}
		startActivity(goToVehicleLocationAddress);
	}

	/**
	 * @param standardVehicleId
	 */
	private void saveStandardVehicleId(String standardVehicleId) {
        // Stored in the app's private preferences under a fixed key, so each selection overwrites
        // the last one.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_pref_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("std_vehicle_id_shared_pref",standardVehicleId);

        // commit writes synchronously, so the id is stored before the handler moves on; its
        // boolean result is not checked.
        editor.commit();
	}

	/**
	 * Finds the user history entry for the current claim, updates it and the photo capture setup,
	 * then opens photo capture.
	 */
	public void goToTakePhotos(String bodyStyleCode)
	{
		UserInfoHistory info = null;
		UserInfoHistoryList infoList = com.belremex.qebase.helper.Utility.getLoggedUserInfoHistory(getApplicationContext());
		if( infoList != null && infoList.getUserInfoHistoryList() != null ){
			List<UserInfoHistory> listInfo = infoList.getUserInfoHistoryList();
			if( listInfo.size() > 0) {
				for (int i = 0; i < listInfo.size(); i++) {
					// The first entry whose claim id equals the current claim reference id wins.
					if (listInfo.get(i).getClaimID().equals(AppState.CLAIM_REF_ID)) {
						info = listInfo.get(i);
						break;
					}
				}
			}
		}

		com.belremex.qebase.helper.Utility.saveBodyType(ConfirmVehicleActivityNew.this,bodyStyleCode);

		flagUserHistoryManualEntry(info);

		Intent goToTakePhotos = new Intent(ConfirmVehicleActivityNew.this, CustomerPhotoCaptureActivity.class);

		// Sets the photo capture vehicle type before the capture screen starts.
		configurePcBasedOnBodyType(ConfirmVehicleActivityNew.this, bodyStyleCode);

		// The updated entry is stored back only when one was found.
		if(info!=null)
			com.belremex.qebase.helper.Utility.storeLoggedUserInfo(getApplicationContext(), info);

		// Clearing the task removes this screen and the ones below it, so photo capture becomes
		// the root and back cannot return here.
		goToTakePhotos.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
				
		startActivity(goToTakePhotos);
	}
	
	private void initUIComponents()
	{
		vehicleModelListView = (ListView)findViewById(R.id.vehicleModelListView);
		confirmButton = (Button)findViewById(R.id.confirm_vehicle_button);
		goBackButton = (Button)findViewById(R.id.go_back);
	}

	/**
	 * Maps a body style code to a photo capture vehicle type; three truck codes all map to TRUCK,
	 * and any code that matches none of the listed codes falls back to SEDAN.
	 */
	public static void configurePcBasedOnBodyType(Context mContext, String bodyStyleCode) {

		if(bodyStyleCode.equals(mContext.getString(R.string.body_type_code_coupe))){
			QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(mContext, true);
			factory.setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.COUPE);
		}else if(bodyStyleCode.equals(mContext.getString(R.string.body_type_code_hatchback))){
			QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(mContext, true);
			factory.setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.HATCHBACK);
		}else if(bodyStyleCode.equals(mContext.getString(R.string.body_type_code_sedan))){
			QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(mContext, true);
			factory.setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SEDAN);
		}else if(bodyStyleCode.equals(mContext.getString(R.string.body_type_code_suv))){
			QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(mContext, true);
			factory.setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SUV);
		}else if(bodyStyleCode.equals(mContext.getString(R.string.body_type_code_van))){
			QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(mContext, true);
			factory.setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.VAN);
		}else if(bodyStyleCode.equals(mContext.getString(R.string.body_type_code_wagon))){
			QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(mContext, true);
			factory.setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.WAGON);
		}else if(bodyStyleCode.equals(mContext.getString(R.string.body_type_code_truck1)) ||
				bodyStyleCode.equals(mContext.getString(R.string.body_type_code_truck2)) ||
				bodyStyleCode.equals(mContext.getString(R.string.body_type_code_truck3))){
			QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(mContext, true);
			factory.setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.TRUCK);
		}else {
			QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(mContext, true);
			factory.setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SEDAN);
		}

	}

	/**
	 * Sets the entry's VIN-scanned flag from how this screen was reached; a null entry is left
	 * alone.
	 */
	private void flagUserHistoryManualEntry(UserInfoHistory info){
		if(info == null)
			return;
		// The constant comes first, so a missing extra counts as scanned: null makes the flag
		// true, and only the manual-entry marker makes it false.
		if("intent_from_enter_vin_manual".equals(getIntent().getStringExtra("intent_from_activity")))
			info.setVINScanned(false);
		else
			info.setVINScanned(true);
	}
	
	/**
	 * Reads the matches, the VIN and the image path from the launching intent; each is null when
	 * its extra is absent, and the click handlers check mMatches for null.
	 */
	public void getPotentialMatches()
	{
		mMatches = (PotentialVehicleMatchesNew)getIntent().getSerializableExtra("potential_matches");
		mVINVal = getIntent().getStringExtra("put_extra_vin");
		imagePath = getIntent().getStringExtra("put_extra_image_path");
	}

	private void confirmVehicleAnalytics(){
		// Posts the confirm-vehicle event with the NULL type's description as its second value.
		AnalyticsUtility.postEvent(AnalyticsEventType.CONFIRM_VEHICLE.getDesc(),AnalyticsEventType.NULL.getDesc());
	}
	/**
	 * Get the toolbar view
	 */
	public View getViewToolbar() {
		return findViewById(R.id.toolbar);
	}
	private void initTitleBar() {

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The platform title is hidden because the custom header text view shows it instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mBackButton = toolbar.findViewById(R.id.toolbar_back);
		// Gives screen readers a label for the icon-only back layout.
		mBackButton.setContentDescription("Back Button");
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToScanVIN();
				finish();
			}
		});

		mPagerHeader = toolbar.findViewById(R.id.txtHeader);
		mPagerHeader.setText(getString(R.string.confirm_vehicle_title));

		// Marks the header as a heading so accessibility services can jump to it.
		ViewCompat.setAccessibilityDelegate(toolbar.findViewById(R.id.txtHeader),
				new AccessibilityDelegateCompat() {
					@Override
					public void onInitializeAccessibilityNodeInfo(View host,
																   AccessibilityNodeInfoCompat info) {
						super.onInitializeAccessibilityNodeInfo(host, info);
						info.setHeading(true);
					}
				});

	}

	/**
	 * Starts a new scan screen; callers finish this activity right after.
	 */
	public void goToScanVIN(){
		startActivity(new Intent(ConfirmVehicleActivityNew.this, ScanVINActivity.class));

	}

	@Override
	public void onBackPressed() {
		goToScanVIN();
		finish();
	}
	

}
