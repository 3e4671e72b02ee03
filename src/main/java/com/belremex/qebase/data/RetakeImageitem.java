package com.belremex.qebase.data;

import com.belremex.sdk.android.common.legacy.ImageItem;

/**
 * A photo of the claim that the appraiser asked to retake, with the appraiser's comments.
 */
public class RetakeImageitem extends ImageItem {
    private String retakeComments;

    public String getRetakeComments() { return retakeComments; }

    public void setRetakeComments(String retakeComments) { this.retakeComments = retakeComments; }
}
