/*
 * Lets the user obtain a VIN by barcode scan, QR scan or manual typing, and hands the result back
 * to the calling activity. Both scans go through ZXing's IntentIntegrator with custom capture
 * activities. onActivityResult turns a completed scan into RESULT_SCANNED_QR or
 * RESULT_SCANNED_BARCODE, with the VIN and image path as extras, and then finishes. Manual entry
 * shows an embedded fragment and hides the three choice views from accessibility services. The
 * fragment reports back through onVinSubmit, which returns RESULT_MANUAL, or through
 * onManualVinCancel. Cancelling, or pressing back while the popup is showing, restores
 * accessibility through retainAccessibility. Two boolean launch extras can open the help overlay
 * or manual entry straight away.
 */
package com.belremex.sdk.android.vindecoding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureNewBarcodeActivity;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureNewQRCodeActivity;
import com.belremex.sdk.android.vindecoding.fragment.EnterVINManuallyFragment;
import com.belremex.sdk.android.vindecoding.fragment.ManualVinFragmentPreVinScan;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class PreVinScanActivity extends LogSupportActivity implements EnterVINManuallyFragment.ManualVinSubmit, ManualVinFragmentPreVinScan.OnManualVinCancel {

	@Override
	protected boolean showLogout() {
		return false;
	}

	/**
	 * These result codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can tell
	 * how the VIN was obtained. ManualEnterVinActivity reuses RESULT_MANUAL and EXTRA_VIN_VALUE
	 * from this class.
	 */
	public static final int RESULT_SCANNED_BARCODE = 441;
	public static final int RESULT_SCANNED_QR = 442;
	public static final int RESULT_MANUAL = 443;
	public static final String EXTRA_IMG_PATH = "IMG_PATH";
	public static final String EXTRA_VIN_VALUE = "VIN_VALUE";
	/**
	 * Both launch extras are read only in onCreate, and a missing extra counts as false.
	 */
	public static final String INTENT_HELP_ON_LAUNCH="HELP_ON_LAUNCH";
	public static final String INTENT_OVERRIDE_FOR_ACCESSIBILITY="OVERRIDE_FOR_ACCESSIBILITY";



	private Toolbar toolbar;
	private Context context = null;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_vinscan);
		toolbar = (Toolbar)findViewById(R.id.pre_vinscan_toolbar);
		context = this;

		//Toolbar handling
		toolbar.findViewById(R.id.toolbar_flash).setVisibility(View.GONE);
		toolbar.findViewById(R.id.toolbar_flash_text).setVisibility(View.GONE);
		if(findViewById(R.id.flashTextLayout)!=null){findViewById(R.id.flashTextLayout).setVisibility(View.GONE);}

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((TextView)toolbar.findViewById(R.id.toolbar_logo)).setText(R.string.pre_vin_scan_title);
		// " Heading" is added to the title so that screen readers announce it as a heading.
		toolbar.findViewById(R.id.toolbar_logo).setContentDescription(this.getResources().getString(R.string.pre_vin_scan_title) + " Heading");

		// The help icon is made focusable only while it is visible. Its click listener is attached
		// either way.
		if(toolbar.findViewById(R.id.toolbar_help).getVisibility()==View.VISIBLE){
			toolbar.findViewById(R.id.toolbar_help).setFocusable(true);
			toolbar.findViewById(R.id.toolbar_help).setContentDescription("Help Overlay");
		}else{
			toolbar.findViewById(R.id.toolbar_help).setFocusable(false);
		}

		toolbar.findViewById(R.id.toolbar_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					launchHelpOverlay();
			}
		});

		// The manual-entry fragment comes from the layout, so its built-in manual button is hidden
		// only when the fragment is found.
		enterVINManuallyFragment = (ManualVinFragmentPreVinScan) getSupportFragmentManager().findFragmentById(
				R.id.manual_vin_frag);

		if (enterVINManuallyFragment != null)
		{
			enterVINManuallyFragment.hideBuiltInManualButton();
		}

		if(getIntent()!=null && getIntent().getBooleanExtra(INTENT_HELP_ON_LAUNCH,false)==true){
			// The help overlay opens on top of this activity, so closing it returns here.
			launchHelpOverlay();
		}

		if(getIntent()!=null && getIntent().getBooleanExtra(INTENT_OVERRIDE_FOR_ACCESSIBILITY,false)==true){
			// The typeAndCaptureVIN view is passed as the view argument, and manualTypeVin
			// forwards it to the fragment's manualVin.
			manualTypeVin((LinearLayout)findViewById(R.id.typeAndCaptureVIN));
		}

	}



	@Override
	protected boolean enableAdjusterClaimMenu()
	{
		return getResources().getBoolean(R.bool.enable_vin_scan_adj_menu);
	}

	protected IntentIntegrator integrator;
	private ManualVinFragmentPreVinScan enterVINManuallyFragment;

	@Override
	protected Toolbar getToolbar()
	{
		return toolbar;
	}


	public void qrCodeScan(View view) {
		// The event name is built from two descriptions joined by an underscore: the QR_CODE
		// description, "_", then the SELECTED description.
		AnalyticsUtility.postEvent(AnalyticsEventType.QR_CODE.getDesc()+"_"+ AnalyticsEventType.SELECTED.getDesc(),AnalyticsEventType.NULL.getDesc());
		initiateScan(ToolbarCaptureNewQRCodeActivity.class);
	}

	public void barcodeScan(View view) {
		AnalyticsUtility.postEvent(AnalyticsEventType.BARCODE.getDesc()+"_"+ AnalyticsEventType.SELECTED.getDesc(),AnalyticsEventType.NULL.getDesc());
		initiateScan(ToolbarCaptureNewBarcodeActivity.class);
	}

	/**
	 * The fragment is shown before the three choice views are marked unimportant for
	 * accessibility, so a screen reader stays inside manual entry. The toolbar, help and logo
	 * remain reachable. If action_show exists, it is excluded and loses focus.
	 */
	public void manualTypeVin(View view) {
		AnalyticsUtility.postEvent(AnalyticsEventType.MANUAL_VIN.getDesc()+"_"+ AnalyticsEventType.SELECTED.getDesc(),AnalyticsEventType.NULL.getDesc());
		enterVINManuallyFragment.getView().setVisibility(View.VISIBLE);
		findViewById(R.id.vinBarcodeScan).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		findViewById(R.id.vinQrcodeScan).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		findViewById(R.id.typeAndCaptureVIN).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		if(getToolbar()!=null){
			getToolbar().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			getToolbar().findViewById(R.id.toolbar_help).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			getToolbar().findViewById(R.id.toolbar_logo).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if(getToolbar().findViewById(R.id.action_show)!=null){
				getToolbar().findViewById(R.id.action_show).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				getToolbar().findViewById(R.id.action_show).setFocusable(false);
				getToolbar().findViewById(R.id.action_show).clearFocus();
			}
		}
		enterVINManuallyFragment.manualVin(view);
	}

	/*
	 * Launches an instance of the PreVinScanHelpOverlay class
	 */
	public void launchHelpOverlay(){
		Intent intent =  new Intent(this,PreVinScanHelpOverlayActivity.class);
		// This is a plain start; no result is expected back from the help overlay.
		startActivity(intent);
	}

	/**
	 * Perform the actual scan action.
	 *
	 * @param captureType
	 *            The capture activity type.
	 */
	protected void initiateScan(Class<?> captureType) {
		// Capture the scanned results...
		integrator = new IntentIntegrator(this).setCaptureActivity(captureType);

		// Setup our barcode types...
		integrator.setDesiredBarcodeFormats(VinDecodeOptions.vincodes());

		integrator.setPrompt(this.getString(R.string.scan_prompt));

		integrator.setBeepEnabled(true);
		// onActivityResult counts a scan as successful only if an image path comes back. The
		// capture saves that image only when this setting is on, so without it every scan would
		// count as cancelled.
		integrator.setBarcodeImageEnabled(true);

		// Start the activity...
		integrator.initiateScan();
	}

	/**
	 * parseActivityResult returns null for request codes that did not come from the integrator,
	 * and those results go to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Retrieve the scan result...
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);


		// A scan succeeds only with non-null contents and a non-empty image path. Contents are
		// non-null only when the capture returned an intent, so the intent is read only after that
		// first check. QR_CODE and DATA_MATRIX map to RESULT_SCANNED_QR; any other format, for
		// example CODE_39, maps to RESULT_SCANNED_BARCODE. On failure the result is set to
		// cancelled, but the activity stays open so the user can try another way.
		if (scanResult != null) {
			// Without scanned contents or an image path the scan was abandoned and the result is set to cancelled
			if (scanResult.getContents() != null
					&& intent.getStringExtra("SCAN_RESULT_IMAGE_PATH") != null
					&& !"".equals(intent.getStringExtra("SCAN_RESULT_IMAGE_PATH"))) {

				String imgPath = intent.getStringExtra("SCAN_RESULT_IMAGE_PATH");
				String vin = scanResult.getContents();
				Intent result_intent = new Intent();
				result_intent.putExtra(EXTRA_IMG_PATH, imgPath);
				result_intent.putExtra(EXTRA_VIN_VALUE, vin);
				// Log event.
				if ("QR_CODE".equals(scanResult.getFormatName()) || "DATA_MATRIX".equals(scanResult.getFormatName())) {
					setResult(RESULT_SCANNED_QR, result_intent);
					AnalyticsUtility.postEvent(AnalyticsEventType.QR_SCANNED.getDesc(), AnalyticsEventType.NULL.getDesc());
				} else {
					setResult(RESULT_SCANNED_BARCODE, result_intent);
					AnalyticsUtility.postEvent(AnalyticsEventType.VINSCANNED.getDesc(), AnalyticsEventType.NULL.getDesc());
				}

				finish();
			}
			else
				setResult(RESULT_CANCELED);

		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onVinSubmit(String vin) {
		Intent result_intent = new Intent();
		result_intent.putExtra(EXTRA_VIN_VALUE, vin);
		setResult(RESULT_MANUAL, result_intent);
		AnalyticsUtility.postEvent(AnalyticsEventType.VINSCAN.getDesc()+"_"+AnalyticsEventType.MANUALLY_TYPED.getDesc(),AnalyticsEventType.NULL.getDesc());
		finish();
	}

	@Override
	public void onManualVinCancel() {
		if(enterVINManuallyFragment!=null){
		enterVINManuallyFragment.getView().setVisibility(View.GONE);
		findViewById(R.id.vinBarcodeScan).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		findViewById(R.id.vinQrcodeScan).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		findViewById(R.id.typeAndCaptureVIN).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		retainAccessibility();
		}
	}

	@Override
	public void onBackPressed() {
		// While the manual popup is showing, back only closes the popup. A second back goes to the
		// superclass with whatever result was last set, such as RESULT_CANCELED after an abandoned
		// scan.
		if(enterVINManuallyFragment.isPopupIsShowing()){
			enterVINManuallyFragment.dismissManualVin();
			findViewById(R.id.vinBarcodeScan).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			findViewById(R.id.vinQrcodeScan).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			findViewById(R.id.typeAndCaptureVIN).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			retainAccessibility();
		}else{
			super.onBackPressed();
		}
	}
	/**
	 * Makes the toolbar reachable again after manual entry closes. Help is made important only
	 * while visible and is otherwise unfocusable. The logo becomes focusable. If action_show
	 * exists, it takes focus so the screen reader lands there.
	 */
	private void retainAccessibility() {

		if (getToolbar() != null) {
			getToolbar().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if(getToolbar().findViewById(R.id.toolbar_help)!=null){
				if(getToolbar().findViewById(R.id.toolbar_help).getVisibility()==View.VISIBLE){
					getToolbar().findViewById(R.id.toolbar_help).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}else{
					getToolbar().findViewById(R.id.toolbar_help).setFocusable(false);
				}
			}
			if(getToolbar().findViewById(R.id.toolbar_logo)!=null){
				getToolbar().findViewById(R.id.toolbar_logo).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				getToolbar().findViewById(R.id.toolbar_logo).setFocusable(true);
			}
			if(getToolbar().findViewById(R.id.action_show)!=null){
				getToolbar().findViewById(R.id.action_show).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				getToolbar().findViewById(R.id.action_show).setFocusable(true);
				getToolbar().findViewById(R.id.action_show).requestFocus();

			}

		}
	}

}
