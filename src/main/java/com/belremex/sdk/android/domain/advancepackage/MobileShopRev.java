/*
 * One review of a repair facility: the reviewer, a numeric rating, the comment text and the date.
 * A page of these is carried in MobileShopReviews.
 */
package com.belremex.sdk.android.domain.advancepackage;

/**
 * One customer review of a repair facility.
 */
public class MobileShopRev {
    private String reviewerName;
    /**
     * A plain int with no range check here; it defaults to 0 when the rating is never set.
     */
    private int rating;
    private String comment;
    /**
     * Kept as a string and never parsed in this class.
     */
    private String reviewDate;

    public String getReviewerName() { return reviewerName; }

    public void setReviewerName(String reviewerName) { this.reviewerName = reviewerName; }

    public int getRating() { return rating; }

    public void setRating(int rating) { this.rating = rating; }

    public String getComment() { return comment; }

    public void setComment(String comment) { this.comment = comment; }

    public String getReviewDate() { return reviewDate; }

    public void setReviewDate(String reviewDate) { this.reviewDate = reviewDate; }
}
