/*
 * Read-only pair of strings with no setters; its private fields stay null unless a
 * reflection-based binder fills them.
 */
package com.belremex.sdk.android.domain.stp;

public class FrameSheetListItem {


    private String bodyOpFrameImage;
    private String pageNumberFrameContent;

    /**
     * @return The bodyOpFrameImage
     */
    public String getBodyOpFrameImage() {
        return bodyOpFrameImage;
    }


    /**
     * @return The pageNumberFrameContent
     */
    public String getPageNumberFrameContent() {
        return pageNumberFrameContent;
    }

}
