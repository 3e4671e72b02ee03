/*
 * Shows help in landscape, either as one image or as a swipeable pager of three images with a page
 * indicator fragment. enableMultiImageHelp chooses the layout; as it stands it is true, so the
 * pager is built. A page change listener passes each selected index to the indicator so the two
 * stay in step. A Handler-driven blink reposts a Runnable every animationDelay milliseconds to
 * toggle the highlight view, and onPause removes it. Both the blink and its stop do nothing while
 * the highlight view is null.
 */
package com.belremex.sdk.android.vindecoding;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.belremex.sdk.android.common.adapter.HelpOverlayMultiImageAdapter;
import com.belremex.sdk.android.common.fragment.ViewPagerPageIndicator;

public class OverlayLandscapeActivity extends AppCompatActivity {

	/**
	 * The delay in milliseconds between toggles, so one full on-and-off blink takes 1000 ms.
	 */
	private final int animationDelay = 500;
	private boolean enableMultiImageHelp = true;

	private ViewPager viewPager;

	private ViewPagerPageIndicator viewPagerPageIndicator;

	private ImageView higlightImageView;

	private Handler highlightAnimationHandler;
	private Runnable highlightAnimationRunnable;

	/**
	 * Forwards the selected page index to the indicator. The null check skips this while the
	 * indicator field has not yet been assigned.
	 */
	private class OverlayImagePageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);

			if (viewPagerPageIndicator != null) {
				viewPagerPageIndicator.setSelected(position);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!enableMultiImageHelp) {
			setContentView(R.layout.activity_vin_scan_photo_capture_overlay_landscape);
		} else {
			setContentView(R.layout.activity_help_overlay_landscape_vin);
			// the help overlay pages for landscape activity
			final int[] images = { R.drawable.help_overlay_highlight_vin,
					R.drawable.help_overlay_barcode2, R.drawable.help_overlay_qrcode3};

			// The adapter and the indicator's page count come from the same array, so the number
			// of pages matches the number of dots, three here.
			viewPager = (ViewPager) this
					.findViewById(R.id.help_overlay_image_pager);
			viewPager.setAdapter(new HelpOverlayMultiImageAdapter(images, this));
			viewPager.addOnPageChangeListener(new OverlayImagePageChangeListener());

			viewPagerPageIndicator = ViewPagerPageIndicator
					.newInstance(images.length);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.viewpage_indicator_container, viewPagerPageIndicator)
					.commit();

			// Both the indicator and the pager are set to the first page when the activity starts.
			viewPagerPageIndicator.setSelected(0);
			viewPager.setCurrentItem(0);

		}
	}

	private void setupOverlayContent(String title, String contentResourceId,
			String textColor, int backgroundResourceId) {
		ImageView imageView = (ImageView) findViewById(R.id.overlayImageView);
		imageView.setImageResource(R.drawable.help_overlay_vin);
	}

	/**
	 * Start the blink animation
	 */
	private void startAnimation() {
		if (higlightImageView == null)
			return;
		// The Handler and the Runnable are created once and then reused. This lets stopAnimation's
		// removeCallbacks remove every queued post of that single Runnable instance.
		if (highlightAnimationHandler == null) {
			highlightAnimationHandler = new Handler();
		}
		if (highlightAnimationRunnable == null) {
			highlightAnimationRunnable = new Runnable() {

				@Override
				public void run() {

					toggleHighlightVisiblity();
					// The Runnable posts itself again after each toggle, so the blink goes on
					// until its callbacks are removed.
					highlightAnimationHandler.postDelayed(
							highlightAnimationRunnable, animationDelay);
				}
			};
		}
		highlightAnimationHandler.post(highlightAnimationRunnable);
	}

	/**
	 * Stop the blink animation
	 */
	private void stopAnimation() {
		if (highlightAnimationHandler == null
				|| highlightAnimationRunnable == null
				|| higlightImageView == null)
			return;
		highlightAnimationHandler.removeCallbacks(highlightAnimationRunnable);
	}

	@Override
	protected void onPause() {
		// The blink is stopped before the superclass pauses, so no toggle runs while the activity
		// is paused.
		stopAnimation();
		super.onPause();
	}

	/**
	 * Blink the highlight on and off
	 */
	private void toggleHighlightVisiblity() {
		if (higlightImageView == null)
			return;
		if (higlightImageView.getVisibility() == View.VISIBLE) {
			// INVISIBLE keeps the view's layout space, so the views around it don't move while it
			// blinks. A view that is in any other state, including GONE, is made VISIBLE.
			higlightImageView.setVisibility(View.INVISIBLE);
		} else {
			higlightImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The parameter is not read; it is there only to fit the click-handler signature.
	 */
	public void closeOverlayLandscapeActivity(View videoInputView) {
		finish();
	}
}
