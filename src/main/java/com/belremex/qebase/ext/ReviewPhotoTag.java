package com.belremex.qebase.ext;

/**
 * The JSON tag a summary photos fragment is added with: the title of its photo set.
 */
public class ReviewPhotoTag {
    private String title;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }
}
