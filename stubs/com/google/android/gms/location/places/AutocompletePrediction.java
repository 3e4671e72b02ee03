/*
 * Stand-in for the legacy Places API's AutocompletePrediction (not served).
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String placeId;
    private final String fullText;

    AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getFullText(CharacterStyle style) {
        SpannableString text = new SpannableString(fullText);
        // Styles all of it; Places styles only the query matches.
        if (style != null) text.setSpan(style, 0, fullText.length(), 0);
        return text;
    }
}
