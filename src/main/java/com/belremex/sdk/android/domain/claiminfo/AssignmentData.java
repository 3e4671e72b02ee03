/*
 * Serializable bean holding two optional impact-point values, each a boxed Integer that stays null
 * until set.
 */
package com.belremex.sdk.android.domain.claiminfo;

import java.io.Serializable;

public class AssignmentData implements Serializable {

    /**
     * Null here is distinct from 0; unboxing null into an int throws NullPointerException.
     */
    private Integer primaryPointOfImpact;
    private Integer secondaryPointOfImpact;

    public Integer getPrimaryPointOfImpact() {
        return primaryPointOfImpact;
    }

    public void setPrimaryPointOfImpact(Integer primaryPointOfImpact) {
        this.primaryPointOfImpact = primaryPointOfImpact;
    }

    public Integer getSecondaryPointOfImpact() {
        return secondaryPointOfImpact;
    }

    public void setSecondaryPointOfImpact(Integer secondaryPointOfImpact) {
        this.secondaryPointOfImpact = secondaryPointOfImpact;
    }
}
