/*
 * Root of the equipment tree that Jackson binds: a list of OptionGroup, each holding
 * OptionGroupItem entries and their content.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.List;

/**
 * The equipment option groups of an assignment's vehicle.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EquipmentOptions implements Serializable {
    /**
     * Null if the key is absent; the getter returns this same list.
     */
    private List<OptionGroup> optionGroups;

    public List<OptionGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups(List<OptionGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }
}
