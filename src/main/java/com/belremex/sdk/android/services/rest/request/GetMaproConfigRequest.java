/*
 * Request bean with one config type string, public and also reachable through accessors.
 */
package com.belremex.sdk.android.services.rest.request;

public class GetMaproConfigRequest {
    public String configType;

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

}
