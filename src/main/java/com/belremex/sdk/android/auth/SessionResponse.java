package com.belremex.sdk.android.auth;

import com.belremex.sdk.android.services.rest.response.SSIDResponse;

/**
 * The answer of a user-name and password logon: the session id.
 */
public class SessionResponse extends SSIDResponse {
}
