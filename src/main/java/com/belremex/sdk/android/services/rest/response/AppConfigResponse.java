/*
 * One company config entry as a row of four strings; the class-level annotation makes Jackson skip
 * JSON properties that have no matching field instead of failing.
 */
package com.belremex.sdk.android.services.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One config value of a company.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfigResponse {
    private String companyCode;
    private String configType;
    private String configName;
    /**
     * The value stays a string whatever it stands for, so a caller wanting a number or flag must
     * parse it, for example "true" through Boolean.parseBoolean.
     */
    private String configValue;

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
