/*
 * A callback told only whether some work succeeded, as a boolean.
 */
package com.belremex.sdk.android.common.callback;

public interface OnSuccess {
    void success(boolean success);
}
