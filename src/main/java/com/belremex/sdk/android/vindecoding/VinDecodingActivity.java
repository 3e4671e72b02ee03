package com.belremex.sdk.android.vindecoding;

import android.content.Intent;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.ext.VinValidator;
import com.belremex.sdk.android.vindecoding.ex.ToolbarCaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Base for screens that scan a VIN. Subclasses receive the outcome through onValidVin or
 * onCancelled.
 */
public abstract class VinDecodingActivity extends LogSupportActivity {

	protected IntentIntegrator integrator;
	protected VinValidator validator = new VinValidator();
	
	/**
	 * Defaults to ToolbarCaptureActivity as the capture screen.
	 */
	protected void initiateScan(){
		this.initiateScan(ToolbarCaptureActivity.class);
	}
	
	/**
	 * Perform the actual scan action.
	 * @param captureType The capture activity type.
	 */
	protected void initiateScan(Class<?> captureType) 
	{
		// Capture the scanned results...
		integrator = new IntentIntegrator(this).setCaptureActivity(captureType);
		
		// Setup our barcode types...
		integrator.setDesiredBarcodeFormats(VinDecodeOptions.vincodes());
		
		integrator.setPrompt(this.getString(R.string.scan_prompt));
		
		integrator.setBeepEnabled(true);
		// Required because onActivityResult treats a result without an image path as cancelled.
		integrator.setBarcodeImageEnabled(true);
		
		// Start the activity...
		integrator.initiateScan();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
	     // Retrieve the scan result...
	     IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	     
	    // For now we will treat all successful results the same..
		if (scanResult != null) 
		{
			// Both scanned contents and a non-empty image path are needed. If either is missing,
			// onCancelled runs, including when the scan itself read a code.
			if(scanResult.getContents() != null 
			&& intent.getStringExtra("SCAN_RESULT_IMAGE_PATH") != null && !"".equals(intent.getStringExtra("SCAN_RESULT_IMAGE_PATH")))
			{
				String imgPath = intent.getStringExtra("SCAN_RESULT_IMAGE_PATH");
				// The contents are passed on as scanned, and this method runs no validator check
				// before onValidVin.
				onValidVin(scanResult.getContents(), imgPath);
			}
			else
				onCancelled();
			
	    } else {
	         // Results from activities not started by the integrator reach super unchanged.
	         super.onActivityResult(requestCode, resultCode, intent);
	     }
	}
	
	/**
	 * Called when VIN scanning is cancelled
	 */
	protected abstract void onCancelled();
	
	/**
	 * Called when a VIN is scanned.
	 * @param vin The decoded vin.
	 * @param imgPath The image path.
	 */
	protected abstract void onValidVin(String vin, String imgPath);
	
	/**
	 * Called when an invalid VIN is scanned.
	 * @param vin The decoded vin.
	 * @param imgPath The image path.
	 */
	protected abstract void onInvalidVin(String vin, String imgPath);
}
