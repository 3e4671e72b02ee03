/*
 * Sets up the appraiser detail screen. It builds a portrait-locked toolbar whose title is
 * announced as a heading. It then reads the selected appraiser and two booking flags from the
 * launching intent and passes them to an AppraiserDetailFragment in the detail container. The
 * activity supplies only this frame and the fragment's arguments.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;

public class AppraiserDetailActivity extends LogSupportActivity {

    public static final String APPRAISER_SELECT_EXTRA = "APPRAISER_SELECT_EXTRA";
    public static final String INTENT_APPOINTMENT_BOOK_FLAG = "INTENT_APPOINTMENT_BOOK_FLAG";
    public static final String INTENT_DRIVEIN_FLAG = "INTENT_DRIVEIN_FLAG";
    public static final String APPRAISER_DETAIL_EXTRA = "APPRAISER_DETAIL_EXTRA";
    public static final String INTENT_RESULT_SELECTED_SHOP = "INTENT_RESULT_SELECTED_SHOP";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setTheme(R.style.Theme_AppCompat_Light_NoActionBar_NoTitle);
        setContentView(R.layout.activity_appraiser_detail);
        Utility.setStatusBarColor(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.toolbar_title_appraiser_detail));

        // Mark the toolbar title as a heading for accessibility services.
        ViewCompat.setAccessibilityDelegate(findViewById(R.id.toolbar_title), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });


        // Orientation is fixed to portrait after the layout is set, so the screen never lays out
        // in landscape.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // On recreation the fragment manager restores the existing fragment itself, so a fresh one
        // is added only on first creation; doing it every time would stack a duplicate fragment.
        if( savedInstanceState == null ){

            // Both flags default to false when the caller omits them, and the appraiser is null if
            // no serializable extra was sent under APPRAISER_SELECT_EXTRA.
            boolean appointmentFlag = getIntent().getBooleanExtra( INTENT_APPOINTMENT_BOOK_FLAG, false );
            boolean driveInFlag = getIntent().getBooleanExtra( INTENT_DRIVEIN_FLAG, false );
            Appraiser appraiser = (Appraiser)  getIntent().getSerializableExtra( APPRAISER_SELECT_EXTRA );

            // replace rather than add, so the container holds exactly one detail fragment built
            // from these three intent values.
            getSupportFragmentManager().beginTransaction()
                    .replace( R.id.appraiser_detail_fragment_container, AppraiserDetailFragment.newInstance( appraiser, appointmentFlag, driveInFlag ) )
                    .commit();
        }
    }
}
