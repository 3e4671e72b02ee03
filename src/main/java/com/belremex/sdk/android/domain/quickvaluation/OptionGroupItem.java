/*
 * Binds one option's code, its selected flag and its OptionGroupItemContent; unknown JSON
 * properties are ignored.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * One equipment option and whether it is selected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionGroupItem implements Serializable {
    private String optionCode;
    /**
     * Primitive, so a missing JSON value leaves it false, never null.
     */
    private boolean selected;
    /**
     * Null when the JSON omits the nested object.
     */
    private OptionGroupItemContent option;

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public OptionGroupItemContent getOption() {
        return option;
    }

    public void setOption(OptionGroupItemContent option) {
        this.option = option;
    }
}
