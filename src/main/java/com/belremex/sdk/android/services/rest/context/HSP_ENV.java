package com.belremex.sdk.android.services.rest.context;

/**
 * The environments HspENVFactory chooses between, with the value put into its endpoint templates.
 */
public enum HSP_ENV {
    PROD("prod"),
    CT("ct");

    private final String value;

    HSP_ENV(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
