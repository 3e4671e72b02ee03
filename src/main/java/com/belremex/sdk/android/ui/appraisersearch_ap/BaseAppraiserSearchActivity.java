/*
 * Gives appraiser search screens a shared toolbar setup. A subclass calls init after setting its
 * content view, which must contain the appraiser_search_toolbar and toolbar_title views. The
 * string resource becomes a custom title marked as an accessibility heading, replacing the action
 * bar's own title.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.activity.LogSupportActivity;

public abstract class BaseAppraiserSearchActivity extends LogSupportActivity {

    /**
     * Set only by init, so it is null until a subclass calls it.
     */
    protected Toolbar toolbar;

    /**
     * Initializes the activity toolbar
     *
     * @param titleId id of the title string to display on the toolbar
     */
    protected void init(int titleId) {

        toolbar = (Toolbar) findViewById(R.id.appraiser_search_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar's own title is hidden so that only the custom toolbar_title text shows.
        // The null check skips this if no support action bar is available.
        if( actionBar != null ) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getString(titleId));
        // Mark the toolbar title as a heading for accessibility services.
        ViewCompat.setAccessibilityDelegate((TextView) findViewById(R.id.toolbar_title), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }
}
