package com.belremex.sdk.android.common.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The dots under a pager, one per page, the selected one grey and the others white, on a black
 * rounded bar (what common/view/ViewPagerPageIndicator.kt draws in Compose). The host, the parent
 * fragment or else the activity, hears through IndicatorListener when the last page is selected
 * and when it is left.
 */
public class ViewPagerPageIndicator extends Fragment {
    private static final String ARG_NUM_INDICATORS = "num_indicators";
    private static final String ARG_CIRCLE_DIM = "circle_dim";
    private static final String ARG_SPACING_DIM = "spacing_dim";

    private int selected = -1;
    private LinearLayout dots;

    public interface IndicatorListener {
        void onLastItemSelected();

        void onLastItemDeselected();
    }

    public static ViewPagerPageIndicator newInstance(int numIndicators) {
        return newInstance(numIndicators, 6, 4);
    }

    /**
     * circleDim and spacingDim are in dp.
     */
    public static ViewPagerPageIndicator newInstance(int numIndicators, int circleDim, int spacingDim) {
        Bundle args = new Bundle();
        args.putInt(ARG_NUM_INDICATORS, numIndicators);
        args.putInt(ARG_CIRCLE_DIM, circleDim);
        args.putInt(ARG_SPACING_DIM, spacingDim);
        ViewPagerPageIndicator fragment = new ViewPagerPageIndicator();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int circle = dp(requireArguments().getInt(ARG_CIRCLE_DIM));
        int spacing = dp(requireArguments().getInt(ARG_SPACING_DIM));
        dots = new LinearLayout(requireContext());
        dots.setGravity(Gravity.CENTER_VERTICAL);
        dots.setPadding(spacing, spacing / 2, 0, spacing / 2);
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(Color.BLACK);
        bar.setCornerRadius(dp(8));
        dots.setBackground(bar);
        for (int i = 0; i < requireArguments().getInt(ARG_NUM_INDICATORS); i++) {
            View dot = new View(requireContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circle, circle);
            params.rightMargin = spacing;
            dots.addView(dot, params);
        }
        paint();
        LinearLayout centred = new LinearLayout(requireContext());
        centred.setGravity(Gravity.CENTER_HORIZONTAL);
        centred.addView(dots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return centred;
    }

    /**
     * Marks the page at position as selected; may be called before the view exists.
     */
    public void setSelected(int position) {
        int last = requireArguments().getInt(ARG_NUM_INDICATORS) - 1;
        boolean wasLast = selected == last;
        selected = position;
        paint();
        IndicatorListener listener = listener();
        if (listener != null && position == last && !wasLast) {
            listener.onLastItemSelected();
        } else if (listener != null && position != last && wasLast) {
            listener.onLastItemDeselected();
        }
    }

    private void paint() {
        if (dots == null) {
            return;
        }
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == selected ? Color.GRAY : Color.WHITE);
            dots.getChildAt(i).setBackground(circle);
        }
    }

    private IndicatorListener listener() {
        if (getParentFragment() instanceof IndicatorListener) {
            return (IndicatorListener) getParentFragment();
        }
        return getActivity() instanceof IndicatorListener ? (IndicatorListener) getActivity() : null;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
