package com.belremex.sdk.android.auth;

import com.okta.authn.sdk.resource.AuthenticationResponse;

/**
 * This interface helps to implement the CloudAuthResponse through Okta's
 * <p>
 * {@link AuthenticationResponse}
 */
public interface CloudAuthResponse extends AuthenticationResponse {
}
