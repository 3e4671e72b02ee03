/*
 * Describes the app and device a consent was given on, and is sent inside SaveConsentRequest. It
 * has setters only: the JsonAutoDetect annotation lets Jackson read the private fields directly,
 * so they are serialized without getters.
 */
package com.belremex.sdk.android.domain.consent;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The app and device a consent was given on.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ConsentAdditionalInfo {
    private String clientVersion;
    /**
     * Jackson takes the JSON key from the field name here, so this spelling is what the request
     * body carries; renaming the field changes the body.
     */
    private String devicecMake;
    private String deviceManufacturer;
    private String deviceModel;
    private String platformName;
    private String platformVersion;

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDevicecMake(String devicecMake) {
        this.devicecMake = devicecMake;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }
}
