package com.belremex.sdk.android.services.callback;

/**
 * The base the clients' callers extend.
 */
public abstract class BaseCCCAPIRequestCallback<T> implements CCCAPIRequestCallback<T> {
}
