/*
 * Turns shop reviews into two-line rows, one per review, with a heading line above the comment.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belremex.sdk.android.domain.advancepackage.MobileShopRev;
import com.belremex.sdk.android.ui.appraisersearch_ap.R;

import java.util.List;

/**
 * One row a review: the reviewer, rating and date over the comment.
 */
public class CarwiseReviewAdapter extends ArrayAdapter<MobileShopRev> {

    public CarwiseReviewAdapter(Activity activity, List<MobileShopRev> reviews) {
        // text1 is the field the base adapter fills with the item's toString; getView writes over
        // it.
        super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, reviews);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base class inflates or reuses the two-line row. Both lines are then set from the
        // review, with the heading formatted from the reviewer, the rating and the date.
        View row = super.getView(position, convertView, parent);
        MobileShopRev review = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getContext().getString(R.string.carwise_review_heading,
                review.getReviewerName(), review.getRating(), review.getReviewDate()));
        ((TextView) row.findViewById(android.R.id.text2)).setText(review.getComment());
        return row;
    }
}
