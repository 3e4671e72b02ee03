/*
 * The arguments fix the dot count and sizes. onCreateView passes the count and the selection, both
 * as LiveData, into the Compose function and centres the result horizontally. setSelected pushes
 * each position into selection and compares the old and new positions with the last index to tell
 * the listener. The last-page state is a plain int, so this works before the view exists.
 */
package com.belremex.sdk.android.common.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.belremex.sdk.android.common.view.ViewPagerPageIndicatorKt;

import kotlin.Unit;

/**
 * The dots under a pager, one per page, the selected one grey and the others white, on a black
 * rounded bar: hosts the Compose function common/view/ViewPagerPageIndicator.kt. The host, the parent
 * fragment or else the activity, hears through IndicatorListener when the last page is selected
 * and when it is left.
 */
public class ViewPagerPageIndicator extends Fragment {
    private static final String ARG_NUM_INDICATORS = "num_indicators";
    private static final String ARG_CIRCLE_DIM = "circle_dim";
    private static final String ARG_SPACING_DIM = "spacing_dim";

    /**
     * -1 means nothing has been selected yet, so a first setSelected on the last page counts as
     * entering it.
     */
    private int selected = -1;
    private final MutableLiveData<Integer> numIndicators = new MutableLiveData<>();
    private final MutableLiveData<Integer> selection = new MutableLiveData<>();

    public interface IndicatorListener {
        void onLastItemSelected();

        void onLastItemDeselected();
    }

    public static ViewPagerPageIndicator newInstance(int numIndicators) {
        // The defaults are 6 dp dots placed 4 dp apart.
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
        int circle = requireArguments().getInt(ARG_CIRCLE_DIM);
        int spacing = requireArguments().getInt(ARG_SPACING_DIM);
        // The count is held in LiveData so the composable can observe it; it is set from the
        // arguments each time the view is created.
        numIndicators.setValue(requireArguments().getInt(ARG_NUM_INDICATORS));
        ComposeView dots = new ComposeView(requireContext());
        dots.setContent((composer, changed) -> {
            ViewPagerPageIndicatorKt.ViewPagerPageIndicator(numIndicators, circle, spacing, selection, composer, 0);
            return Unit.INSTANCE;
        });
        LinearLayout centred = new LinearLayout(requireContext());
        centred.setGravity(Gravity.CENTER_HORIZONTAL);
        // WRAP_CONTENT lets the dots keep their own width, so the layout's CENTER_HORIZONTAL
        // gravity can centre them.
        centred.addView(dots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return centred;
    }

    /**
     * Marks the page at position as selected; may be called before the view exists.
     */
    public void setSelected(int position) {
        // requireArguments throws when no arguments are set, so the fragment has to come from
        // newInstance.
        int last = requireArguments().getInt(ARG_NUM_INDICATORS) - 1;
        boolean wasLast = selected == last;
        selected = position;
        // setValue must run on the main thread, so setSelected must be called there too.
        selection.setValue(position);
        IndicatorListener listener = listener();
        // The listener fires only when the selection crosses the last index. With 5 pages, moving
        // from 3 to 4 calls onLastItemSelected, moving from 4 to 2 calls onLastItemDeselected, and
        // moving from 2 to 3 or from 4 to 4 calls neither.
        if (listener != null && position == last && !wasLast) {
            listener.onLastItemSelected();
        } else if (listener != null && position != last && wasLast) {
            listener.onLastItemDeselected();
        }
    }

    private IndicatorListener listener() {
        // The parent fragment comes before the activity; if neither implements IndicatorListener,
        // no listener is told.
        if (getParentFragment() instanceof IndicatorListener) {
            return (IndicatorListener) getParentFragment();
        }
        return getActivity() instanceof IndicatorListener ? (IndicatorListener) getActivity() : null;
    }
}
