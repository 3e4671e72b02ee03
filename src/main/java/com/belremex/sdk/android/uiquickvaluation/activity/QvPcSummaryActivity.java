/*
 * Shows a photo-capture summary screen: onCreate sets up the toolbar with an accessible heading
 * title and a back button that finishes the activity, then passes the INTENT_PC_TYPE extra to a
 * QvPcSummaryFragment placed in the content container. The options menu inflates the hamburger
 * item only in DRP mode, and choosing that item opens the help menu dialog anchored to the same
 * toolbar that getToolbar returns.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentManager;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.fragment.QvPcSummaryFragment;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;

public class QvPcSummaryActivity extends LogSupportActivity {

    /**
     * Intent extra key whose string value is handed unchanged to QvPcSummaryFragment.newInstance.
     */
    public static final String INTENT_PC_TYPE = "INTENT_PC_TYPE";

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qv_pc_summary);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Relies on the setSupportActionBar call just above; the built-in title is hidden so the
        // custom toolbar_title TextView is the visible title.
        actionBar.setDisplayShowTitleEnabled(false);

        Utility.setStatusBarColor(this);

        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(R.string.toolbar_title_qv_pc_summary);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setFocusable(true);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        ViewCompat.setAccessibilityDelegate(((TextView)toolbar.findViewById(R.id.toolbar_title)), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Marks the title as a heading so accessibility services can navigate to it as
                // one.
                info.setHeading(true);
            }
        });
        toolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String photoCaptureConfigType = getIntent().getStringExtra(INTENT_PC_TYPE);
        QvPcSummaryFragment fragment = QvPcSummaryFragment.newInstance(photoCaptureConfigType);

        // On recreation the fragment manager restores the earlier fragment itself, so adding only
        // on a fresh start keeps a second copy out of contentContainer; the fragment built above
        // is simply unused in that case.
        if (savedInstanceState == null) {
            FragmentManager sfm = getSupportFragmentManager();
            sfm.beginTransaction()
                    .add(R.id.contentContainer,fragment, "CONTENT_TAG").commit();
        }
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        return getResources().getBoolean(R.bool.enable_adjuster_menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Outside DRP mode nothing is inflated, so the toolbar has no menu items.
        if (QV_MODE.get(this) == QV_MODE.DRP) {
            menuInflater.inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_show_menu) {
            QvUserHelpDialog.showMenuDialog(this, toolbar);
        }
        // Returns true for every item, so any selection counts as handled even when it is not
        // action_show_menu.
        return true;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }
}
