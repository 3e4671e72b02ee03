/*
 * Full-screen help overlay that reads its text, image and layout choices from intent extras.
 * onCreate picks one of three layouts: a title-bar layout when the toolbar-style flag is set;
 * otherwise a multi-image layout when an image array is supplied; otherwise a plain layout. It
 * then fills the shared title, description and image views through setupOverlayContent. In the
 * multi-image layout a ViewPager shows the images, and OverlayImagePageChangeListener keeps the
 * page indicator fragment on the same page. closeQELandscapeOverlayActivity finishes the activity.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.ViewPager;

import com.belremex.sdk.android.common.adapter.HelpOverlayMultiImageAdapter;
import com.belremex.sdk.android.common.fragment.ViewPagerPageIndicator;
import com.belremex.sdk.android.qephotocapture.R;

public class QELandscapeOverlayActivity extends AppCompatActivity {
    /**
     * Default for the image-id extra when the caller sends none; it is passed unchanged to
     * setupOverlayContent.
     */
    private final int NO_IMAGE_ID = -1;
    private TextView overlayCloseButton;
    private ViewPager viewPager;
    private ViewPagerPageIndicator viewPagerPageIndicator;
    /**
     * Set in onCreate only when the multi-image extra is present, and it then selects the
     * multi-image layout unless the toolbar style is requested.
     */
    private boolean enableMultiImageHelp = false;
    private AnimationDrawable damageAnimation;
    @Override
    protected void onResume() {
        // Runs on every resume, so full screen is applied again each time the activity comes back
        // to the foreground; both the decor-view flag and the window flag are set.
        super.onResume();
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent incomingIntent = getIntent();
        String overlayHeader = incomingIntent.getStringExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HEADER");
        int[] multiImages = incomingIntent.getIntArrayExtra("com.belremex.mobile.sdk.android.qephotocatpure.EXTRA_OVERLAY_MULTI_IMAGE_HELP");
        // Any non-null array, even an empty one, turns on multi-image help.
        if (multiImages != null)
            enableMultiImageHelp = true;
        boolean showAsToolbar = incomingIntent.getBooleanExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE", false);

        // The toolbar style wins over multi-image help: in this branch no pager or indicator is
        // set up, even if images were supplied.
        if (showAsToolbar) {
            setContentView(R.layout.activity_landscape_help_overlay_with_title_bar);
            (( TextView)  findViewById(R.id.txtHeader)).setText(overlayHeader);
            (( TextView)  findViewById(R.id.txtHeader)).setContentDescription(overlayHeader);
            // Reports the header as a heading to accessibility services, so screen readers can
            // jump to it by heading navigation.
            ViewCompat.setAccessibilityDelegate(( TextView)  findViewById(R.id.txtHeader), new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }

            });
        } else {
            if (!enableMultiImageHelp) {
                setContentView(R.layout.activity_landscape_overlay);
                overlayCloseButton = (TextView) findViewById(R.id.textView4);

                // Appends " Button" to the label so screen readers announce its role, e.g. "Close"
                // becomes "Close Button".
                overlayCloseButton.setContentDescription(overlayCloseButton.getText().toString() + " Button");
            } else {
                setContentView(R.layout.activity_landscape_overlay_multi_image);
                overlayCloseButton = (TextView) findViewById(R.id.textView4);
                overlayCloseButton.setContentDescription(overlayCloseButton.getText().toString() + " Button");

                viewPager = (ViewPager) findViewById(R.id.help_overlay_image_pager);
                // The adapter receives the raw array of image resource ids, one page per entry.
                viewPager.setAdapter(new HelpOverlayMultiImageAdapter(multiImages, this));
                viewPager.addOnPageChangeListener(new OverlayImagePageChangeListener());


                // Always true here, since this branch is only reached when multiImages was
                // non-null.
                if (multiImages != null) {
                    // Looks up an existing indicator first so that, after the activity is
                    // recreated, the fragment restored by the fragment manager is reused instead
                    // of adding a second one; a new one is sized by image count, e.g. 3 images
                    // gives 3 positions.
                    viewPagerPageIndicator = (ViewPagerPageIndicator) getSupportFragmentManager().findFragmentById(R.id.viewpage_indicator_container);
                    if (viewPagerPageIndicator == null) {
                        viewPagerPageIndicator = ViewPagerPageIndicator.newInstance(multiImages.length);
                        getSupportFragmentManager().beginTransaction().add(R.id.viewpage_indicator_container, viewPagerPageIndicator).commit();
                    }
                    // Starts the indicator and the pager together on the first page.
                    viewPagerPageIndicator.setSelected(0);
                    viewPager.setCurrentItem(0);
                }
            }
        }

        // These extras are read after setContentView for every layout, because setupOverlayContent
        // looks up views in whichever layout was inflated.
        String title = incomingIntent.getStringExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TITLE");
        String overlayText = incomingIntent.getStringExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_DESCRIPTION");
        int imageId = incomingIntent.getIntExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_IMAGE_ID", NO_IMAGE_ID);
        setupOverlayContent(overlayHeader, title, overlayText, imageId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_overlay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards each newly selected page to the indicator; the null check covers the case where no
     * indicator was created.
     */
    private class OverlayImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (viewPagerPageIndicator != null)
                viewPagerPageIndicator.setSelected(position);
        }
    }

    /**
     * titleTextView and overlayDescriptionTextView are cast and used without null checks, so every
     * layout chosen in onCreate must contain them. The image view is optional.
     */
    private void setupOverlayContent(String header, String title, String content, int imageResourceId) {

        // Display the contents
        ((TextView) findViewById(R.id.titleTextView)).setText(header);
        ((TextView) findViewById(R.id.titleTextView)).setContentDescription(header+"Heading");
        ((TextView) findViewById(R.id.titleTextView)).setText(title);
        ((TextView) findViewById(R.id.titleTextView)).setContentDescription(title+"Heading");

        ((TextView) findViewById(R.id.overlayDescriptionTextView)).setText(content);

        ImageView overlayImageView = (ImageView) findViewById(R.id.overlayImageView);
        // Layouts without overlayImageView skip image setup entirely.
        if (overlayImageView != null) {
            overlayImageView.setImageResource(imageResourceId);
            overlayImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);
        outState.putInt("SavedInstance", 1);
    }

    /**
     * closeQELandscapeOverlayActivity
     * This method is the click listener for the overlay close link.  When this link is clicked this
     * Activity (which is an overlay screen above the caller screen) closes and the caller screen is
     * displayed.
     * @param v the clicked view
     */
    public void closeQELandscapeOverlayActivity(View v) {
        this.finish();
    }
}
