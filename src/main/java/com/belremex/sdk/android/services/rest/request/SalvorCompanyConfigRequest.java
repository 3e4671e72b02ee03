package com.belremex.sdk.android.services.rest.request;

import java.util.List;

/**
 * Asks for the config values of one config type for the given companies.
 */
public class SalvorCompanyConfigRequest {
    private String configType;
    private List<String> companies;

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public List<String> getCompanies() {
        return companies;
    }

    public void setCompanies(List<String> companies) {
        this.companies = companies;
    }
}
