package com.belremex.sdk.android.common.ext;

/**
 * Accepts any text that is not blank.
 */
public class NotEmptyValidator implements Validator {
    @Override
    public boolean validate(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }
}
