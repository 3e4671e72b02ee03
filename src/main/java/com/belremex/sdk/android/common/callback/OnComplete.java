/*
 * A callback with no arguments, signalling that some work has finished.
 */
package com.belremex.sdk.android.common.callback;

public interface OnComplete {
    void complete();
}
