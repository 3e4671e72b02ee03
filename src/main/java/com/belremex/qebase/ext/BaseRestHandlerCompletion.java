package com.belremex.qebase.ext;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * A handler completion whose failures are REST error responses (null when the call failed before
 * it was sent).
 */
public abstract class BaseRestHandlerCompletion<T> implements OnHandlerCompletion<T, RESTErrorResponse> {
}
