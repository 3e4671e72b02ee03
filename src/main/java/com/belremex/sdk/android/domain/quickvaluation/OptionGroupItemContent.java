/*
 * Holds an option's short and long text plus a string key that links alternatives, bound by
 * Jackson with unknown properties ignored.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * What an option shows; options sharing a mutually exclusive group are alternatives (null: a checkbox).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionGroupItemContent implements Serializable {
    private String mutuallyExclusiveGroup;
    private String abbreviationDescription;
    private String description;

    /**
     * Returns the key as bound, with no trimming or case change.
     */
    public String getMutuallyExclusiveGroup() {
        return mutuallyExclusiveGroup;
    }

    public void setMutuallyExclusiveGroup(String mutuallyExclusiveGroup) {
        this.mutuallyExclusiveGroup = mutuallyExclusiveGroup;
    }

    /**
     * abbreviationDescription and description are independent fields; neither is derived from the
     * other, and either can be null.
     */
    public String getAbbreviationDescription() {
        return abbreviationDescription;
    }

    public void setAbbreviationDescription(String abbreviationDescription) {
        this.abbreviationDescription = abbreviationDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
