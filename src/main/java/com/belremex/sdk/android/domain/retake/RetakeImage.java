package com.belremex.sdk.android.domain.retake;

import java.io.Serializable;

/**
 * A photo the adjuster asks to be taken again, with the reason.
 */
public class RetakeImage implements Serializable {
    private String label;
    private String retakeComments;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRetakeComments() {
        return retakeComments;
    }

    public void setRetakeComments(String retakeComments) {
        this.retakeComments = retakeComments;
    }
}
