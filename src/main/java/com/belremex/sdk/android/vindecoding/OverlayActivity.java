/*
 * Shows one full-screen help image for VIN scanning, fixed in portrait, and closes when
 * closeOverlayActivity is called. onCreate sets the image as the background of overlayImageView
 * and leaves it to accessibility services to decide whether to read it. onResume hides the status
 * bar and sets the fullscreen window flag again each time the activity returns to the front, so
 * the overlay stays fullscreen after the user leaves and comes back.
 */
package com.belremex.sdk.android.vindecoding;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class OverlayActivity extends Activity {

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
		// The orientation is requested before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_overlay_updated_vindecoding);
		((ImageView) this.findViewById(R.id.overlayImageView))
				.setBackgroundResource(R.drawable.help_overlay_vin);
		((ImageView) this.findViewById(R.id.overlayImageView))
				.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

	}

	private void setupOverlayContent(String title, String contentResourceId,
			String textColor, int backgroundResourceId) {
		ImageView imageView = (ImageView) findViewById(R.id.overlayImageView);
		imageView.setImageResource(R.drawable.help_overlay_vin);
		imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SavedInstance", 1);
	}

	/**
	 * Takes a View so that it fits the signature of a click handler. It only finishes and sets no
	 * result.
	 */
	public void closeOverlayActivity(View v) {
		finish();
	}
}
