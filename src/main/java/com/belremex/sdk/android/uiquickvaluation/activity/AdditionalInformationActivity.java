/*
 * Shows the additional information screen by making the layout's toolbar the action bar, giving it
 * its own title text and back button, and placing a new AdditionalInformationFragment in the
 * content container under CONTENT_TAG. The options menu holds one hamburger item. Selecting it
 * changes that item's spoken description and, 100 ms later, opens the help menu dialog anchored on
 * the toolbar. onCreate sets the toolbar field, and both the menu handler and getToolbar read it,
 * so both see null until onCreate has run.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.fragment.AdditionalInformationFragment;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;

/**
 * Activity for Additional Information Page
 *
 */
public class AdditionalInformationActivity extends LogSupportActivity {

    /**
     * Assigned in onCreate; onOptionsItemSelected checks it for null before use.
     */
    private Toolbar toolbar;

    /**
     * Tag of the content fragment transaction
     */
    private final static String CONTENT_TAG = "CONTENT_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_additional_information);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The system title is hidden because the toolbar_title view inside the toolbar shows the
        // title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view = toolbar.findViewById(R.id.toolbar_back_button);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.activity_title_additional_information);

        // Marks the title as a heading so accessibility services announce it as one, which a plain
        // TextView is not.
        ViewCompat.setAccessibilityDelegate(toolbarTitle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        // This runs on every onCreate, including recreation, so replace swaps any restored
        // fragment in the container for a fresh instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, AdditionalInformationFragment.newInstance(), CONTENT_TAG).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        final MenuItem showMenuItem = menu.findItem(R.id.action_show_menu);
        // This is the starting spoken description; onOptionsItemSelected switches it to the
        // expanded text when the item is picked.
        MenuItemCompat.setContentDescription(showMenuItem, "Menu Collapse Selected");
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the hamburger item is handled, but true is returned for every item, so any
        // selection counts as consumed.
        if (id == R.id.action_show_menu) {
            if (toolbar != null) {
                // The item's view is looked up inside the toolbar and may not be found there, so
                // the description is set only when it exists.
                if (toolbar.findViewById(R.id.action_show_menu) != null)
                    toolbar.findViewById(R.id.action_show_menu).setContentDescription(getString(R.string.menu_expand_selected));
                // The no-argument Handler posts to the current thread's looper, so the dialog
                // opens 100 ms after this callback returns rather than inside it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QvUserHelpDialog.showMenuDialog(AdditionalInformationActivity.this, toolbar);
                    }
                }, 100);
            } else {
                Toast.makeText(AdditionalInformationActivity.this, "Toolbar not setup.", Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    /**
     * Gives the base class the toolbar set in onCreate; this is null if called earlier.
     */
    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Fixed to false here, whereas AllConditionsSummaryActivity reads the value from a boolean
     * resource.
     */
    @Override
    protected boolean enableAdjusterClaimMenu() {
        return false;
    }
}
