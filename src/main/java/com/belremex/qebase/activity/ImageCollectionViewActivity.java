/*
 * Full-screen viewer that pages through images handed over in the static
 * AppState.imageCollectionViewImageData rather than in the intent, opening at the position given
 * in the extras. Title and subtitle extras are passed to the adapter for every page. If the shared
 * data holds no images, the activity sets RESULT_NO_IMAGES and finishes, so a caller must fill
 * AppState before starting it. A 1-based counter follows the selected page, and the close button
 * is hidden while a swipe is in progress. onDestroy clears the shared data, so each opening needs
 * fresh data.
 */
package com.belremex.qebase.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.ViewPager;

import com.belremex.qebase.R;
import com.belremex.qebase.adapter.ImageCollectionViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.data.ImageCollectionViewImageData;
import com.belremex.sdk.android.common.activity.LogSupportActivity;

/**
 * Display the images selected in a view pager
 */
public class ImageCollectionViewActivity extends LogSupportActivity {

    private static final String TAG = "ImageCollectionViewActi";

    // Result code when no images were found for the viewer
    public static final int RESULT_NO_IMAGES = 12;

    //Intent keys
    public static final String INTENT_SELECTED_POSITION = "INTENT_SELECTED_POSITION";
    public static final String IMAGE_NAME                    = "IMAGE_NAME";
    public static final String ImageName                     = null;

    private ViewPager viewPager;

    private TextView wordCounter;

    /**
     * Read from AppState in onCreate; its image array feeds both the adapter and the counter's
     * total.
     */
    private ImageCollectionViewImageData imageCollectionViewImageData;

    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        // Full-screen mode is requested before setContentView, so the layout is drawn without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Bundle args = getIntent().getExtras();
        // A missing position extra reads as 0, which opens the viewer on the first image.
        final int selectedPosition = args.getInt(INTENT_SELECTED_POSITION);
        args.getString(IMAGE_NAME);
        // These literal keys must match the ones the caller used; their values go to the adapter
        // unchanged.
        final String imageTitle = args.getString("Image Title");
        final String imageSubtitle = args.getString("Image Subtitle");
        setContentView(R.layout.activity_summary_photo_blowup);

        closeButton = (Button) findViewById(R.id.close_button_cross);

        imageCollectionViewImageData = AppState.imageCollectionViewImageData;

        // At least one image is needed; a null holder, a null array or an empty array all go to
        // the RESULT_NO_IMAGES branch.
        if (imageCollectionViewImageData != null && imageCollectionViewImageData.getImageData() != null && imageCollectionViewImageData.getImageData().length >= 1) {
            final ImageCollectionViewAdapter imageViewPagerAdapter = new ImageCollectionViewAdapter(this, imageCollectionViewImageData.getImageData(), imageTitle, imageSubtitle);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(imageViewPagerAdapter);
            // The start page is set before the listener is added, so no onPageSelected arrives for
            // it; the counter for that page is therefore set explicitly at the end of this branch.
            viewPager.setCurrentItem(selectedPosition);
            wordCounter = (TextView) findViewById(R.id.photo_counter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    updatePageCounterText(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The close button is visible only when the pager is idle. In a swipe,
                    // DRAGGING and then SETTLING hide it, and IDLE shows it again.
                    if (state != ViewPager.SCROLL_STATE_DRAGGING) {
                        if (state != ViewPager.SCROLL_STATE_SETTLING) {
                            closeButton.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    closeButton.setVisibility(View.INVISIBLE);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            initTitleBar();
            updatePageCounterText(selectedPosition);
        } else {
            setResult(RESULT_NO_IMAGES);
            finish();
        }
    }

    private void initTitleBar() {
        log.d(TAG, "initTitleBar() called");
        Toolbar barLayout = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar becomes the action bar with its built-in title hidden; the custom header
        // text shows the app name instead.
        setSupportActionBar(barLayout);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        RelativeLayout backButton = (RelativeLayout) barLayout.findViewById(R.id.toolbar_back);
        backButton.setContentDescription("Back Button");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The header text view comes from the toolbar layout, and it is the same view that is then
        // marked as an accessibility heading.
        TextView header = (TextView) barLayout.findViewById(R.id.txtHeader);
        header.setText(getString(R.string.app_name));
        // Mark the header as a heading for accessibility
        ViewCompat.setAccessibilityDelegate(barLayout.findViewById(R.id.txtHeader), new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }

    protected void updatePageCounterText(int position) {
        log.d(TAG, "updatePageCounterText() called with: position = [" + position + "]");
        // Positions are 0-based, so the counter adds one: position 0 of five images formats with 1
        // and 5. The content description uses the same text with "Images" appended.
        wordCounter.setText(String.format(getString(R.string.image_collection_counter), position + 1, imageCollectionViewImageData.getImageData().length));
        wordCounter.setContentDescription(String.format(getString(R.string.image_collection_counter), (position + 1),imageCollectionViewImageData.getImageData().length)+ "Images");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared static keeps this viewer's images from showing in a later opening
        // that did not set new data.
        AppState.imageCollectionViewImageData = null;
    }
}
