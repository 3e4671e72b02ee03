/*
 * Adapts the inherited landscape retake-photo screen for a VIN shot. After the parent creates the
 * views, it labels the description text and thumbnail as VIN where those views exist, then opens
 * the overlay.
 */
package com.belremex.qebase.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageRetakePhotoLandscapeActivity;

public class VinPhotoCaptureActivity extends QELocalStorageRetakePhotoLandscapeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView photoTextView = (TextView) findViewById(R.id.add_photo_desc_tv);
        // These views come from the parent's layout, so each is changed only if found.
        if(photoTextView != null) {
            photoTextView.setText("VIN");
            photoTextView.setContentDescription("VIN");
            photoTextView.setVisibility(View.VISIBLE);
        }

        ImageView icon = (ImageView) findViewById(R.id.add_photo_thumbnail_imageView);
        if (icon != null) {
            icon.setImageResource(R.drawable.carousel_vin);
            icon.setContentDescription("VIN Image");
        }


        // The overlay opens only after the labels are set.
        launchOverlayActivity();
    }
}
