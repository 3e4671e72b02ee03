/*
 * A plain bean holding a frame sheet's body image string and its page number content; StdVehicleV2
 * keeps a list of these.
 */
package com.belremex.sdk.android.domain;

public class FrameSheet {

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
