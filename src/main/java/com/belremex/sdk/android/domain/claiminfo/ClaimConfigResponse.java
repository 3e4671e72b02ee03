package com.belremex.sdk.android.domain.claiminfo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Map;

/**
 * The claim-config service's answer: the claim's feature flags ("Y"/"N") by config code.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ClaimConfigResponse {
    private Map<String, String> configs;

    public Map<String, String> getConfigs() {
        return configs;
    }
}
