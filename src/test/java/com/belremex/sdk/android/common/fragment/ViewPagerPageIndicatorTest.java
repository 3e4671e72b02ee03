/*
 * Checks the page indicator fragment, which draws a Compose row of dots, and the listener calls it
 * makes. PagerScreen holds it directly in an activity, and Onboarding holds it as a child
 * fragment. Each implements IndicatorListener and counts calls, which shows the indicator reaches
 * its listener in either host. composed drains the looper and returns the ComposeView.
 * drawnColours paints that view to a canvas and reads back the colour of each rectangle drawn:
 * first the bar, then one per dot. The selected page is the dot painted grey.
 */
package com.belremex.sdk.android.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerPageIndicatorTest {
    /**
     * Colour of a dot that is not selected.
     */
    private static final int WHITE = 0xffffffff;
    /**
     * Colour of the selected dot.
     */
    private static final int GREY = 0xff888888;

    /** A screen with five pages that shows the indicator under them and hears when the last page is reached. */
    public static class PagerScreen extends FragmentActivity implements ViewPagerPageIndicator.IndicatorListener {
        /**
         * Five pages with the default sizes.
         */
        final ViewPagerPageIndicator indicator = ViewPagerPageIndicator.newInstance(5);
        int lastSelected;
        int lastDeselected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
            // commitNow, so the indicator's view exists as soon as setup returns and requireView
            // works in the tests.
            getSupportFragmentManager().beginTransaction().add(container.getId(), indicator).commitNow();
        }

        @Override
        public void onLastItemSelected() {
            lastSelected++;
        }

        @Override
        public void onLastItemDeselected() {
            lastDeselected++;
        }
    }

    /** An onboarding dialog's way: the indicator is its child and the dialog hears. */
    public static class Onboarding extends Fragment implements ViewPagerPageIndicator.IndicatorListener {
        final ViewPagerPageIndicator indicator = ViewPagerPageIndicator.newInstance(2, 12, 10);
        int lastSelected;
        int lastDeselected;

        @Override
        public View onCreateView(@NonNull android.view.LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            FrameLayout pager = new FrameLayout(requireContext());
            pager.setId(View.generateViewId());
            return pager;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            // Added through the child manager, so this fragment is the indicator's parent and
            // receives its listener calls.
            getChildFragmentManager().beginTransaction().add(view.getId(), indicator).commitNow();
        }

        @Override
        public void onLastItemSelected() {
            lastSelected++;
        }

        @Override
        public void onLastItemDeselected() {
            lastDeselected++;
        }
    }

    @Test
    public void showsTheDotsAndMovesTheSelection() {
        PagerScreen screen = Robolectric.buildActivity(PagerScreen.class).setup().get();
        ComposeView dots = composed(screen.indicator);
        // 5 dots of 6dp with 4dp between and 8dp at the ends, at density 1
        assertEquals(58, dots.getWidth());
        assertEquals(10, dots.getHeight());
        // Before any setSelected call no dot is grey: black bar, then five white dots.
        assertEquals(List.of(0xff000000, WHITE, WHITE, WHITE, WHITE, WHITE), drawnColours(dots));

        // Selecting index 1 turns the second dot grey, which is list position 2 after the bar.
        screen.indicator.setSelected(1);
        assertEquals(List.of(0xff000000, WHITE, GREY, WHITE, WHITE, WHITE), drawnColours(composed(screen.indicator)));
        // Index 4 is the last of five pages, so it greys the fifth dot and calls
        // onLastItemSelected.
        screen.indicator.setSelected(4);
        assertEquals(List.of(0xff000000, WHITE, WHITE, WHITE, WHITE, GREY), drawnColours(composed(screen.indicator)));
        assertEquals(1, screen.lastSelected);
        // Only one last-page call was made, and the last page was never left.
        assertEquals(0, screen.lastDeselected);
    }

    @Test
    public void theParentFragmentHearsTheLastPageOnceAndLeavingIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Onboarding onboarding = new Onboarding();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, onboarding).commitNow();
        ComposeView dots = composed(onboarding.indicator);
        // The width follows from the sizes given to newInstance for two pages.
        assertEquals(2 * 22 + 20, dots.getWidth());

        onboarding.indicator.setSelected(1);
        // Selecting the last page again sends no second call, so the count stays at 1.
        onboarding.indicator.setSelected(1);
        assertEquals(1, onboarding.lastSelected);
        // Leaving the last page calls onLastItemDeselected once.
        onboarding.indicator.setSelected(0);
        assertEquals(1, onboarding.lastDeselected);
        // Two dots: the first, now selected, is grey and the second is white.
        assertEquals(List.of(0xff000000, GREY, WHITE), drawnColours(composed(onboarding.indicator)));
    }

    private static ComposeView composed(ViewPagerPageIndicator indicator) {
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the indicator's root view is a ViewGroup whose first child is the ComposeView.
        return (ComposeView) ((ViewGroup) indicator.requireView()).getChildAt(0);
    }

    /** The colours the composition paints, in order: the bar, then each dot. */
    private static List<Integer> drawnColours(ComposeView dots) {
        // The bitmap takes the view's measured size, so the view must already be laid out:
        // createBitmap throws on a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        List<Integer> colours = new ArrayList<>();
        // Only rectangle draws are recorded, so other shapes painted by the composition are not
        // counted.
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            colours.add(drawn.getDrawnRect(i).paint.getColor());
        }
        return colours;
    }
}
