package com.belremex.sdk.android.common.qv;

import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroup;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Prepares equipment options as the server sent them for review.
 */
public class OptionsUtil {

    /**
     * Keeps the server's selections; a group without options gets an empty list, and a mutually
     * exclusive group the server left without a choice gets its first option selected, as a
     * radio group always holds one.
     */
    public static void markServerOptions(EquipmentOptions options) {
        if (options.getOptionGroups() == null) {
            options.setOptionGroups(new ArrayList<OptionGroup>());
        }
        for (OptionGroup group : options.getOptionGroups()) {
            if (group.getOptions() == null) {
                group.setOptions(new ArrayList<OptionGroupItem>());
            }
            Set<String> chosen = new HashSet<>();
            for (OptionGroupItem item : group.getOptions()) {
                if (item.isSelected()) {
                    chosen.add(item.getOption().getMutuallyExclusiveGroup());
                }
            }
            for (OptionGroupItem item : group.getOptions()) {
                String exclusiveGroup = item.getOption().getMutuallyExclusiveGroup();
                if (exclusiveGroup != null && chosen.add(exclusiveGroup)) {
                    item.setSelected(true);
                }
            }
        }
    }
}
