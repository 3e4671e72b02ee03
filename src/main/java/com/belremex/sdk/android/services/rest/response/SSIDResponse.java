package com.belremex.sdk.android.services.rest.response;

/**
 * The answer of a logon: the session id later requests carry.
 */
public class SSIDResponse {

    private String ssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
