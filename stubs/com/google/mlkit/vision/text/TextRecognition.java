/*
 * Stand-in for ML Kit's TextRecognition (not served): makes the stand-in TextRecognizer.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
