/*
 * Middle level of the equipment tree: EquipmentOptions holds a list of these, and each binds a
 * name, a code and its OptionGroupItem list, with unknown JSON properties ignored.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.List;

/**
 * A named group of equipment options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionGroup implements Serializable {
    private String optionGroupName;
    private String optionGroupCode;
    /**
     * Kept in the order of the JSON array; null if the key is absent, empty for an empty array.
     */
    private List<OptionGroupItem> options;

    public String getOptionGroupName() {
        return optionGroupName;
    }

    public void setOptionGroupName(String optionGroupName) {
        this.optionGroupName = optionGroupName;
    }

    public String getOptionGroupCode() {
        return optionGroupCode;
    }

    public void setOptionGroupCode(String optionGroupCode) {
        this.optionGroupCode = optionGroupCode;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this group.
     */
    public List<OptionGroupItem> getOptions() {
        return options;
    }

    public void setOptions(List<OptionGroupItem> options) {
        this.options = options;
    }
}
