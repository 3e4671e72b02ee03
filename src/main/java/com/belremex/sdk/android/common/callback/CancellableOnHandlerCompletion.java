package com.belremex.sdk.android.common.callback;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;

/**
 * A completion the caller may abandon while its request is pending.
 */
public interface CancellableOnHandlerCompletion<T, E> extends OnHandlerCompletion<T, E> {
    void cancel();
}
