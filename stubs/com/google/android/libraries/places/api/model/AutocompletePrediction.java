/*
 * Stand-in for the Places SDK's AutocompletePrediction (not served): one prediction built by ParsedAddress from the
 * typed text.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;

    AutocompletePrediction(String placeId, String primaryText, String secondaryText, String fullText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getFullText(CharacterStyle style) {
        return styled(fullText, style);
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style);
    }

    /**
     * The style spans the whole text, where the Places SDK spans only the parts that match the
     * query.
     */
    private static SpannableString styled(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        if (style != null) spannable.setSpan(style, 0, text.length(), 0);
        return spannable;
    }
}
