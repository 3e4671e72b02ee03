/*
 * Starts the pro capture screen as soon as it is created and converts the outcome into the same
 * result codes and extras that PreVinScanActivity uses. The scan is started only on first
 * creation, so recreating the activity does not launch a second capture. onActivityResult handles
 * three cases. A manual-entry result passes its intent straight through as RESULT_MANUAL, or
 * restarts the scan if no intent came back. A completed scan returns the VIN and image path.
 * Anything else finishes the activity as cancelled.
 */
package com.belremex.sdk.android.vindecoding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureProActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class VinDecodeProActivity extends LogSupportActivity {

	protected IntentIntegrator integrator;

	private boolean isManualVIN = false;

	private Toolbar toolbar;

	private static final String TAG = "VinDecodePro";

	public interface OnDecodeActions {

		public void OnEnterVINManual(String vin);
	}

	/**
	 * These values equal PreVinScanActivity's, so a caller can handle results from either activity
	 * the same way.
	 */
	public static final int RESULT_SCANNED_BARCODE = 441;
	public static final int RESULT_SCANNED_QR = 442;
	public static final int RESULT_MANUAL = 443;
	public static final String EXTRA_IMG_PATH = "IMG_PATH";
	public static final String EXTRA_VIN_VALUE = "VIN_VALUE";

	public static final String INTENT_HELP_ON_LAUNCH="HELP_ON_LAUNCH";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_vin_decode_pro);

		// A saved state means the activity is being recreated, and the capture started on first
		// creation is not launched again.
		if(savedInstanceState==null)
			initiateScan(ToolbarCaptureProActivity.class);


	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i(TAG, "The onResume was called.");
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

		// The prompt is empty here, whereas PreVinScanActivity uses the scan_prompt string.
		integrator.setPrompt("");

		integrator.setBeepEnabled(true);
		// onActivityResult needs the saved image path to treat a scan as successful, so this
		// setting must stay on.
		integrator.setBarcodeImageEnabled(true);

		// Start the activity...
		integrator.initiateScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Retrieve the scan result...
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);

		// parseActivityResult is non-null only for the integrator's request code. Within that, the
		// manual-entry code is checked before the scan contents.
		if (scanResult != null) {
			// User chose manual entry instead of scanning; pass the entered data on, or restart the scan without it
			if(resultCode == ToolbarCaptureProActivity.MANUAL_ENTRY_PRO_RESULT){
				if(intent!=null){
					// The capture's intent is returned unchanged, so its extras reach the caller
					// as they are.
					setResult(RESULT_MANUAL,intent);
					finish();
				}else{
					// With no data, the capture is launched again and this activity stays open.
					initiateScan(ToolbarCaptureProActivity.class);
				}
			}
			// Without scanned contents or an image path the scan was abandoned and the result is set to cancelled
			else if (scanResult.getContents() != null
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
				// Finishes after a successful scan.
				finish();
			}
			else {
				// Unlike PreVinScanActivity, a failed or abandoned scan also finishes the
				// activity, because there is no choice screen to return to.
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
