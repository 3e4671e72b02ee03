package com.belremex.sdk.android.common.config;

/**
 * Result of a handler call: onSuccess with its value, or onFailure with its error.
 */
public interface OnHandlerCompletion<T, E> {
    void onSuccess(T result);

    void onFailure(E error);
}
