package com.belremex.sdk.android.common.ext;

/**
 * Says whether a field's text is acceptable.
 */
public interface Validator {
    boolean validate(CharSequence text);
}
