/*
 * One page of reviews as a list of MobileShopRev; the list is null until it is set.
 */
package com.belremex.sdk.android.domain.advancepackage;

import java.util.List;

/**
 * One page of an appraiser's reviews.
 */
public class MobileShopReviews {
    private List<MobileShopRev> items;

    public List<MobileShopRev> getItems() { return items; }

    public void setItems(List<MobileShopRev> items) { this.items = items; }
}
