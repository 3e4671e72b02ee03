/*
 * Shows the stored damage heatmaps in a swipeable pager, with a page indicator and a header naming
 * the current photo. The images are read from the persistence service under SummaryActivity's
 * heatmap key, and the activity closes at once if DataService cannot be obtained. The page change
 * listener keeps the indicator and the header in step with the pager. When there is more than one
 * image, the Done button stays disabled until the indicator reports that the last page was
 * selected. That fact is kept in AppState.viewedAllHeatmaps, so later openings of the screen start
 * with Done enabled.
 */
package com.belremex.qebase.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.belremex.qebase.R;
import com.belremex.qebase.adapter.HeatmapPagerAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.fragment.ViewPagerPageIndicator;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;

import java.util.ArrayList;
import java.util.Locale;

public class HeatmapDetailActivity extends LogSupportActivity implements ViewPagerPageIndicator.IndicatorListener {

    private static final String TAG = "HMDETAILACT";

    // Intent key for the heatmap data.
    public static final String INTENT_HEATMAP_DATA = "INTENT_HEATMAP_DATA";

    private HeatmapPagerAdapter mHeatmapPagerAdapater;
    private ViewPager mViewPager;
    private ViewPagerPageIndicator viewPagerPageIndicator;
    private Button doneButton;
    private ArrayList<HeatmapImageQE> heatmapImages;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_damage_detail);
        ImageView scaleImage = (ImageView) findViewById(R.id.damage_scale);
        // When the device display language matches the Spanish language string, the damage scale
        // image is replaced with its Spanish drawable.
        if (Locale.getDefault().getDisplayLanguage().equals(getString(R.string.current_language_spanish)))
            scaleImage.setImageDrawable(getResources().getDrawable(R.drawable.heatmap_scale_spanish));

        // Apply the configured status bar color.
        Utility.setStatusBarColor(this);

        DataService dataservice = null;
        try {
            // On failure the activity finishes and returns, so the rest of onCreate never runs
            // with a null service.
            dataservice = DataService.getInstance(this);
        } catch (Exception exception) {
            Log.e(TAG, "onCreate: onable to retrieve heatmaps from persistence service.", exception);
            finish();
            return;
        }
        // The list is stored as a raw ArrayList, and its elements are used as HeatmapImageQE
        // objects when they are read.
        heatmapImages = dataservice.getPersistenceService().find(SummaryActivity.getHeatmapPersistenceKey(), ArrayList.class);
        // The array is sized to the list so toArray fills it in place; for example, three stored
        // heatmaps give a length-3 array for the adapter.
        HeatmapImageQE[] heatmaps = new HeatmapImageQE[heatmapImages.size()];

        mHeatmapPagerAdapater = new HeatmapPagerAdapter(this, heatmapImages.toArray(heatmaps));
        mViewPager = (ViewPager) findViewById(R.id.heatmap_pager);
        mViewPager.setAdapter(mHeatmapPagerAdapater);
        mViewPager.addOnPageChangeListener(new HeatmapPagerOnChangeListener(this));
        FragmentManager fm = getSupportFragmentManager();
        // An indicator fragment already in the container, such as one restored after recreation,
        // is reused; otherwise a new one is added, sized to the number of images.
        viewPagerPageIndicator = (ViewPagerPageIndicator) fm.findFragmentById(R.id.viewpage_indicator_container);
        if (viewPagerPageIndicator == null) {
            viewPagerPageIndicator = ViewPagerPageIndicator.newInstance(heatmapImages.size());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.viewpage_indicator_container, viewPagerPageIndicator).commit();
        }

        // Pager and indicator both start on the first page so they agree before any swipe.
        viewPagerPageIndicator.setSelected(0);
        mViewPager.setCurrentItem(0);

        if (heatmapImages != null && heatmapImages.size() > 0) {
            String headerText = QeDataUtil.getPhotoNameAllLanguage(heatmapImages.get(0).getLabel(), this);
            TextView header = (TextView) findViewById(R.id.txtHeader);
            header.setText(headerText);
            // Mark the header as a heading for accessibility
            ViewCompat.setAccessibilityDelegate(findViewById(R.id.txtHeader), new AccessibilityDelegateCompat(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }

            });
        }

        doneButton = (Button)findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Should only be enabled if it is the last picture and the indicator listener has been notified
        // that it has been selected.
        if (heatmapImages.size() > 1 && AppState.viewedAllHeatmaps == false) {
            // With a single image Done stays enabled. With three images on a first visit, Done
            // stays disabled until page three is reached.
            doneButton.setEnabled(false);
        }
    }

    @Override
    public void onLastItemSelected() {
        // Setting the shared flag keeps Done enabled for the rest of this visit and for later
        // openings.
        doneButton.setEnabled(true);
        AppState.viewedAllHeatmaps = true;
    }

    @Override
    public void onLastItemDeselected() {
        // Leaving the last page disables Done only if the flag was never set; once the last page
        // has been seen, Done stays enabled.
        if (AppState.viewedAllHeatmaps == false){
            doneButton.setEnabled(false);
        }
    }

    /**
     * Keeps the indicator, the header text and the header's heading role in line with the page now
     * showing.
     */
    private class HeatmapPagerOnChangeListener extends ViewPager.SimpleOnPageChangeListener {

        HeatmapPagerOnChangeListener(final Context context) {
            super();
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            viewPagerPageIndicator.setSelected(position);
            // The header shows the label of the image at the new position, turned into a display
            // name by QeDataUtil.
            String headerText = QeDataUtil.getPhotoNameAllLanguage(heatmapImages.get(position).getLabel(), HeatmapDetailActivity.this);
            TextView header = (TextView) findViewById(R.id.txtHeader);
            header.setText(headerText);
            // The heading delegate is installed again on each page change, so the header keeps its
            // accessibility heading role after its text changes.
            ViewCompat.setAccessibilityDelegate(findViewById(R.id.txtHeader), new AccessibilityDelegateCompat(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        }
    }
}
