package com.belremex.mobile.sdk.android.qephotocapture.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A carousel page: scaled down with its neighbours as the pager scrolls.
 */
public class GalleryLayout extends LinearLayout {

    public GalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scales the page by the same factor in both directions. */
    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
