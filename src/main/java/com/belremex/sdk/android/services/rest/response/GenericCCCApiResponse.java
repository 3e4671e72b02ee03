package com.belremex.sdk.android.services.rest.response;

/**
 * An answer whose content no caller reads; its arrival is the result.
 */
public class GenericCCCApiResponse {
}
