/*
 * Runs ML Kit Latin text recognition on frames from the base class and searches the recognized
 * text for a 17-character VIN. For each result, getVINText walks the blocks from last to first and
 * their lines in order. It tries each element and then the joined line through getVinText, and it
 * stops at the first candidate the validator accepts. Only that value goes to the callback, along
 * with the frame's source data when the base class supplies it.
 */
package com.google.zxing.googleml.textrecognition;

import android.util.Log;

import com.belremex.sdk.android.common.ext.VinValidator;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.googleml.FrameMetadata;
import com.google.zxing.googleml.MLKitInterface;
import com.google.zxing.googleml.VisionProcessorBase;

import java.util.List;

/**
 * Text recognition processor that looks for VINs.
 */
public class TextRecognitionProcessor extends VisionProcessorBase<Text> {

	private static final String TAG = "TextRecProc";
	/**
	 * This is the required length of any returned candidate, and getVinText and isStringTextVIN
	 * both enforce it, so callers only ever get null or a 17-character string.
	 */
	private static final int VIN_LENGTH = 17;
	/**
	 * The labels are tested in declaration order, so "V.I.N.:" is tried before "V.I.N." and "VIN:"
	 * is tried before "VIN".
	 */
	private static final String VIN_STR1 = "V.I.N.:";
	private static final String VIN_STR2 = "V.I.N.";
	private static final String VIN_STR3 = "VIN:";
	private static final String VIN_STR4 = "VIN";

	protected VinValidator validator = new VinValidator();
	private final TextRecognizer detector;
	/**
	 * The no-argument constructor leaves this null, and then recognized VINs are not reported.
	 */
	private MLKitInterface mlKitInterface;

	public TextRecognitionProcessor() {
		detector = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
	}

	public TextRecognitionProcessor(MLKitInterface mlKitInterface) {
		this.mlKitInterface = mlKitInterface;
		detector = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
	}

	@Override
	public void stop() {
		detector.close();
		super.stop();
	}

	@Override
	protected Task<Text> detectInImage(InputImage image) {
		return detector.process(image);
	}

	@Override
	protected void onSuccess(Text results,
	                         FrameMetadata frameMetadata,
	                         ViewfinderView graphicOverlay) {

		String vinText = getVINText(results);
		if (vinText != null && mlKitInterface != null) {
			mlKitInterface.vinFromTextProcessor(vinText);
		}

	}

	@Override
	protected void onSuccess(Text results,
	                         FrameMetadata frameMetadata,
	                         ViewfinderView graphicOverlay,
	                         SourceData sourceData) {

		String vinText = getVINText(results);
		if (vinText != null && mlKitInterface != null) {
			mlKitInterface.vinFromTextProcessor(vinText, sourceData);
		}
	}

	private String getVINText(Text results) {

		String vinText = null;
		boolean isValidVIN = false;

		List<Text.TextBlock> blocks = results.getTextBlocks();

		int bC = blocks.size();

		StringBuffer sb = new StringBuffer();
		// Blocks are scanned from the last one backwards, so when several blocks hold a valid VIN,
		// the one listed latest wins.
		for (int i = bC - 1; i >= 0; i--) {
			List<Text.Line> lines = blocks.get(i).getLines();
			for (int j = 0; j < lines.size(); j++) {
				Text.Line line = lines.get(j);

				List<Text.Element> elements = line.getElements();
				// The buffer is reused for every line and cleared here, so each joined string
				// holds only the current line's elements.
				sb.setLength(0);
				for (int k = 0; k < elements.size(); k++) {
					Text.Element element = elements.get(k);
					// Upper-casing lets both the labels and the letter O match, and spaces inside
					// an element are removed before joining.
					String tmpText = element.getText().toUpperCase().replace(" ", "");
					sb.append(tmpText);
					vinText = getVinText(tmpText.trim());

					if (vinText != null && !vinText.equals("") && vinText.length() == VIN_LENGTH) {
						isValidVIN = true;
						break;
					}
				}

				String stringText = sb.toString();
				Log.e("Row String ----->>>> ", stringText);

				// The joined line catches a label and a VIN that OCR split into separate elements,
				// e.g. "VIN:" followed by the 17 characters; a VIN found in one element stands.
				if (!isValidVIN) vinText = getVinText(stringText);
				if (vinText != null && !vinText.equals("")) {
					isValidVIN = true;
					break;
				}
			}

			// This stops the block loop as well, because the inner break only leaves the line
			// loop.
			if (isValidVIN) break;
		}

		return vinText;
	}

	private String getVinText(String stringText) {
		Log.e("stringText VIN: ", stringText);
		// Every upper-case O becomes the digit zero before any test, so a candidate read with an O
		// is validated with a 0 in its place.
		if (stringText.contains("O")) stringText = stringText.replaceAll("O", "0");

		// A labelled string must be longer than 17 characters to take this branch. A labelled
		// string of exactly 17, such as "VIN:" plus 13 characters, falls through to the plain
		// length check below.
		if ((stringText.contains(VIN_STR1) || stringText.contains(VIN_STR2)
				|| stringText.contains(VIN_STR3) || stringText.contains(VIN_STR4))
				&& stringText.length() > VIN_LENGTH) {

			String subString;
			// Only the first label present, in this order, is tried. If its candidate fails
			// validation, the method returns null without trying a later label.
			if (stringText.indexOf(VIN_STR1) >= 0) {
				// The candidate is cut from just after the label, wherever it was found. For
				// example, "VIN:" plus 20 characters yields the first 17 of those 20.
				subString = stringText.substring(stringText.indexOf(VIN_STR1) + VIN_STR1.length());
				// A tail shorter than 17 characters is kept whole and is then rejected by
				// isStringTextVIN.
				if (subString.length() >= VIN_LENGTH) subString = subString.substring(0, VIN_LENGTH);

				Log.e("subString VIN : ", subString);
				if (isStringTextVIN(subString)) {
					Log.e("VIN Text from OCR", " ===>>> " + subString);
					return subString;
				}
			} else if (stringText.indexOf(VIN_STR2) >= 0) {
				subString = stringText.substring(stringText.indexOf(VIN_STR2) + VIN_STR2.length());
				if (subString.length() >= VIN_LENGTH) subString = subString.substring(0, VIN_LENGTH);

				Log.e("subString VIN : ", subString);
				if (isStringTextVIN(subString)) {
					Log.e("VIN Text from OCR", " ===>>> " + subString);
					return subString;
				}
			} else if (stringText.indexOf(VIN_STR3) >= 0) {
				subString = stringText.substring(stringText.indexOf(VIN_STR3) + VIN_STR3.length());
				if (subString.length() >= VIN_LENGTH) subString = subString.substring(0, VIN_LENGTH);

				Log.e("subString VIN : ", subString);
				if (isStringTextVIN(subString)) {
					Log.e("VIN Text from OCR", " ===>>> " + subString);
					return subString;
				}
			} else if (stringText.indexOf(VIN_STR4) >= 0) {
				subString = stringText.substring(stringText.indexOf(VIN_STR4) + VIN_STR4.length());
				if (subString.length() >= VIN_LENGTH) subString = subString.substring(0, VIN_LENGTH);

				Log.e("subString VIN : ", subString);
				if (isStringTextVIN(subString)) {
					Log.e("VIN Text from OCR", " ===>>> " + subString);
					return subString;
				}
			}
		} else if ((stringText.length() == VIN_LENGTH) && isStringTextVIN(stringText)) {
			// This is reached for text of exactly 17 characters, with or without a label inside
			// it, that the validator accepts.
			Log.e("VIN Text from OCR", " ===>>> " + stringText);
			return stringText;
		}
		return null;
	}

	/***
	 * Checks the text with the VIN validator.
	 *
	 * @param stringText text from OCR
	 * @return true if the text is a valid VIN
	 */
	private boolean isStringTextVIN(String stringText) {
		Log.e(TAG, "stringText : " + stringText);
		// The length check runs first, so the validator only ever receives 17-character strings.
		if (stringText.length() == VIN_LENGTH) return validator.validate(stringText);
		else
			return false;
	}

	@Override
	protected void onFailure(Exception e) {
		Log.w(TAG, "Text detection failed." + e);
	}
}
