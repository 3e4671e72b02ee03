package com.belremex.sdk.android.domain.appconfig.cloudauth;

/**
 * The settings of one Okta OIDC client: its id, the redirect URIs of sign-in and sign-out, the
 * scopes asked for and the authorization server's discovery URI.
 */
public class CloudAuthConfig {

    private final String clientId;
    private final String redirectURI;
    private final String endSessionRedirectURI;
    private final String[] scopes;
    private final String discoveryURI;

    public CloudAuthConfig(String clientId, String redirectURI, String endSessionRedirectURI, String[] scopes, String discoveryURI) {
        this.clientId = clientId;
        this.redirectURI = redirectURI;
        this.endSessionRedirectURI = endSessionRedirectURI;
        this.scopes = scopes;
        this.discoveryURI = discoveryURI;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectURI() {
        return redirectURI;
    }

    public String getEndSessionRedirectURI() {
        return endSessionRedirectURI;
    }

    public String[] getScopes() {
        return scopes;
    }

    public String getDiscoveryURI() {
        return discoveryURI;
    }
}
