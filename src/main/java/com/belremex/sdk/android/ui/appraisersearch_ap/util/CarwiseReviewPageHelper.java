package com.belremex.sdk.android.ui.appraisersearch_ap.util;

/**
 * The reviews service answers pages of PAGE_SIZE reviews, numbered from 1.
 */
public class CarwiseReviewPageHelper {

    public static final int PAGE_SIZE = 10;

    /**
     * @param loaded the number of reviews already loaded
     * @return the page that holds the next review
     */
    public static int getNextPage(int loaded) {
        return loaded / PAGE_SIZE + 1;
    }
}
