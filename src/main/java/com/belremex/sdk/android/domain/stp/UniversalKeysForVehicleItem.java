/*
 * One key entry bound from JSON, where Jackson maps each annotated private field by its key even
 * though only description has a setter.
 */
package com.belremex.sdk.android.domain.stp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UniversalKeysForVehicleItem {
    /**
     * Both string lists stay null when their keys are absent.
     */
    @JsonProperty("allowedOperations")
    private List<String> allowedOperations;

    @JsonProperty("description")
    String description;

    @JsonProperty("groupDescription")
    private String groupDescription;

    @JsonProperty("locations")
    private List<String> locations;

    /**
     * A primitive int, so an entry missing universalKey reads as 0.
     */
    @JsonProperty("universalKey")
    private int universalKey;



    public List<String> getAllowedOperations() {
        return allowedOperations;
    }

    public int getUniversalKey() {
        return universalKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getLocations(){
        return locations;
    }

    public String getGroupDescription(){
        return groupDescription;
    }
}
