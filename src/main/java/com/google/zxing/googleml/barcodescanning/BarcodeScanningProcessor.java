/*
 * Runs the ML Kit barcode scanner on frames passed in through the base class and reports each
 * decoded value that has 17 or more characters. The base class calls detectInImage, then one of
 * the onSuccess overloads or onFailure once the scanner's task finishes. Both success paths filter
 * the same way, and they hand values on only when a callback was given at construction.
 */
package com.google.zxing.googleml.barcodescanning;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.googleml.FrameMetadata;
import com.google.zxing.googleml.MLKitInterface;
import com.google.zxing.googleml.VisionProcessorBase;

import java.util.List;

/**
 * Barcode scanning processor that reports values of VIN length or longer.
 */
public class BarcodeScanningProcessor extends VisionProcessorBase<List<Barcode>> {

	private static final String TAG = "BarcodeScanProc";
	/**
	 * Created once in the constructor and shared by every frame until stop closes it.
	 */
	private final BarcodeScanner detector;
	/**
	 * The no-argument constructor leaves this null, and then accepted values are only logged.
	 */
	private MLKitInterface mlKitInterface;

	public BarcodeScanningProcessor() {
		// Decoding is limited to Code 39, Code 93, Code 128, Data Matrix and QR, so no other
		// symbology ever reaches onSuccess.
		BarcodeScannerOptions options =
				new BarcodeScannerOptions.Builder()
						.setBarcodeFormats(Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODE_128, Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_QR_CODE)
						.build();
		detector = BarcodeScanning.getClient(options);
	}

	public BarcodeScanningProcessor(MLKitInterface mlKitInterface) {
		this.mlKitInterface = mlKitInterface;
		BarcodeScannerOptions options =
				new BarcodeScannerOptions.Builder()
						.setBarcodeFormats(Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODE_128, Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_QR_CODE)
						.build();
		detector = BarcodeScanning.getClient(options);
	}

	@Override
	public void stop() {
		// Closes the scanner client before the base class logs the stop.
		detector.close();
		super.stop();
	}

	@Override
	protected Task<List<Barcode>> detectInImage(InputImage image) {
		return detector.process(image);
	}

	@Override
	protected void onSuccess(List<Barcode> barcodes, FrameMetadata frameMetadata, ViewfinderView graphicOverlay) {
		for (int i = 0; i < barcodes.size(); i++) {
			Barcode barcode = barcodes.get(i);
			// The 17-character minimum drops short codes, and longer values pass unchanged: a
			// 20-character Code 128 value reaches the callback with all 20 characters.
			if (barcode.getDisplayValue().length() >= 17) {
				Log.d(TAG, " ===>>> " + barcode.getDisplayValue());
				if (mlKitInterface != null) {
					mlKitInterface.vinFromBarCodeProcessor(barcode.getDisplayValue());
				}
			}
		}
	}

	@Override
	protected void onSuccess(List<Barcode> barcodes, FrameMetadata frameMetadata, ViewfinderView graphicOverlay, SourceData sourceData) {
		// Uses the same filter as the three-argument overload, and the source data is not passed
		// to the callback here.
		for (int i = 0; i < barcodes.size(); i++) {
			Barcode barcode = barcodes.get(i);
			if (barcode.getDisplayValue().length() >= 17) {
				Log.d(TAG, " ===>>> " + barcode.getDisplayValue());
				if (mlKitInterface != null) {
					mlKitInterface.vinFromBarCodeProcessor(barcode.getDisplayValue());
				}
			}
		}
	}

	@Override
	protected void onFailure(Exception e) {
		Log.e(TAG, "Barcode detection failed " + e);
	}

}
