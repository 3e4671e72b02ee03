/*
 * Supplies two or three pages to a ViewPager depending on a string resource, inflating one text
 * page per position. The page view itself serves as the key object for add, match and remove.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * The quick-valuation onboarding pages: help, photo guidance and, when photo comments are on,
 * comments. Each page shows its text from the qv_onboarding_pages array.
 */
public class OnboardingPagerAdapter extends PagerAdapter {

    private final Context context;

    public OnboardingPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Only the exact text "true", in any case, turns on the third page; any other value gives
        // two pages.
        return context.getString(R.string.EnablePhotoCaptureComments).equalsIgnoreCase("true") ? 3 : 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The array must hold at least as many entries as getCount returns, or the lookup on the
        // next line runs past its end.
        View view = LayoutInflater.from(context).inflate(R.layout.view_qv_onboarding_page, container, false);
        ((TextView) view.findViewById(R.id.onboarding_page_text)).setText(context.getResources().getStringArray(R.array.qv_onboarding_pages)[position]);
        // The adapter adds the view to the container itself, which is why inflate is called with
        // attachToRoot false.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned for this position.
        container.removeView((View) object);
    }
}
