/*
 * Each page is a new ImageView built by instantiateItem and returned as the page's key object.
 * isViewFromObject matches that key by identity, and destroyItem removes it from the container. A
 * null drawables array gives zero pages.
 */
package com.belremex.sdk.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * The pages of a help overlay: one picture each, from the drawables given.
 */
public class HelpOverlayMultiImageAdapter extends PagerAdapter {
    private final int[] drawables;
    private final Context context;

    public HelpOverlayMultiImageAdapter(int[] drawables, Context context) {
        this.drawables = drawables;
        this.context = context;
    }

    @Override
    public int getCount() {
        return drawables == null ? 0 : drawables.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        // FIT_CENTER shows the whole picture, scaled to the page with its aspect ratio kept.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(drawables[position]);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
