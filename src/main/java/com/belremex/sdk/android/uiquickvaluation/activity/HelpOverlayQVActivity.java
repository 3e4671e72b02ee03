/*
 * Shows a help overlay whose content is chosen by the "TAKE_PHOTO_KEY" intent extra. Only the
 * odometer photo key fills in the title, text and image; any other key leaves the layout's
 * defaults. The overlay closes through closeHelpOverlayQVActivity.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

public class HelpOverlayQVActivity extends Activity {

  private String imageKey;
  private TextView title;
  private TextView content;
  private ImageView imageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Starts non-null so the key comparison below has a receiver when the intent carries no
    // extras.
    imageKey = "";

    setContentView(R.layout.activity_help_overlay_qv);

    if (getIntent().getExtras() != null){
      imageKey = getIntent().getExtras().getString("TAKE_PHOTO_KEY");
    }

    title = (TextView) findViewById(R.id.overlay_info_title);
    // Marks the overlay title as a heading for accessibility services.
    ViewCompat.setAccessibilityDelegate((TextView) findViewById(R.id.overlay_info_title), new AccessibilityDelegateCompat(){
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info){
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setHeading(true);
      }
    });
    content = (TextView) findViewById(R.id.overlay_info_description);
    imageView = (ImageView) findViewById(R.id.overlay_main_image_landscape);


      // Compares against the odometer key from SalvorDataUtil.
      if (imageKey.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(HelpOverlayQVActivity.this))){
        title.setText(R.string.odometer);
        content.setText(R.string.odometer_help_overlay_content);
        imageView.setImageResource(R.drawable.help_info_odometer);
      }
  }


  /**
   * Takes a View, as a layout onClick handler does, and simply finishes the overlay.
   */
  public void closeHelpOverlayQVActivity(View v) {
    finish();
  }

}
