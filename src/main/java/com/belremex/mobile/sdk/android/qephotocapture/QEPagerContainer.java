package com.belremex.mobile.sdk.android.qephotocapture;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * This is the wrapper around the view pager defined
 * in the layout containing the preview images
 * and selection thumbnails
 **/
public class QEPagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    boolean mNeedsRedraw = false;
    private ViewPager mPager;
    private Point mCenter = new Point();
    private Point mInitialTouch = new Point();
    private QECarouselFragment parent;


    public QEPagerContainer(Context context) {
        super(context);
        init();
    }

    public QEPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QEPagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Children may draw beyond this container's bounds.
        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            mPager = (ViewPager) getChildAt(0);
            // Any failure here, including a null first child, is reported as the same
            // IllegalStateException. The first child must be a ViewPager.
            mPager.setOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    // Used for centering the Pager.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Half of the new size, e.g. 1080x400 gives a center of (540,200).
        mCenter.x = w / 2;
        mCenter.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //Force the container to tap to its center
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            mInitialTouch.x = (int)ev.getX();
            mInitialTouch.y  = (int)ev.getY();
        }
        // Every event in a gesture is shifted by the offset fixed at ACTION_DOWN, so the pager
        // sees the gesture as starting at its center. A down at (100,50) with center (540,200)
        // shifts every event by (440,150). Before any down, the offset is taken from (0,0).
        ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
        return mPager.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        Log.i("**** Event Name ****", " "+event.toString());
        event.setScrollable(true);
        mPager =   (ViewPager) getChildAt(0);
        child.setContentDescription("Tab "+mPager.getCurrentItem() +" selected.");
        Log.i("**** Selection ****", " "+child.getContentDescription());

        return super.onRequestSendAccessibilityEvent(child, event);
    }





    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Redraws only while a scroll is in progress, as tracked by onPageScrollStateChanged.
        if (mNeedsRedraw) invalidate();
    }

    /**
     * setParent must be called before the first page change, or parent is null here.
     */
    @Override
    public void onPageSelected(int position) {
        //the parent tells us whether the page may be displayed;
        //if not, the pager moves back one page
        if (!parent.okToDisplayPage(position)) {
            // Moving back selects the earlier page, which calls onPageSelected again for that
            // page.
            mPager.setCurrentItem(position - 1);
        }
        else {
            //only reload the preview if the page was able to be scrolled to
            parent.updateCameraPreview();
            //only reset status if the pager moved
            parent.resetRetakeFlags();



        }


        return;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
    }

    public void setParent(QECarouselFragment parentValue) {
        parent = parentValue;
    }
}
