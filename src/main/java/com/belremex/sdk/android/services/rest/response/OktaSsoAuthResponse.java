package com.belremex.sdk.android.services.rest.response;

/**
 * The answer to valid sign-in tokens: the session id later requests carry.
 */
public class OktaSsoAuthResponse extends SSIDResponse {
}
