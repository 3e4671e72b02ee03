/*
 * Mutable counterpart of FrameSheetListItem, with setters for both strings; it is the element type
 * of StdVehicleDetails.frameSheetList, so moving data between the two means copying each field.
 */
package com.belremex.sdk.android.dto;

public class FrameSheetListDetails {

    private String bodyOpFrameImage;
    private String pageNumberFrameContent;

    public String getBodyOpFrameImage() {
        return bodyOpFrameImage;
    }

    public void setBodyOpFrameImage(String bodyOpFrameImage) {
        this.bodyOpFrameImage = bodyOpFrameImage;
    }

    public String getPageNumberFrameContent() {
        return pageNumberFrameContent;
    }

    public void setPageNumberFrameContent(String pageNumberFrameContent) {
        this.pageNumberFrameContent = pageNumberFrameContent;
    }

}
