/*
 * Shows the salvor variant of the all-conditions summary. onCreate makes this layout's toolbar the
 * action bar, puts the summary title in its title view marked as an accessibility heading, and has
 * the back button finish the screen. A one-item hamburger menu changes that item's spoken
 * description when picked and opens the help menu dialog 100 ms later. Unlike
 * AllConditionsSummaryActivity, it wires no section rows and handles no results. The toolbar set
 * in onCreate is shared by getToolbar and the menu handler.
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
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;

public class AllConditionsSummarySalvorActivity extends LogSupportActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_conditions_summary_salvor);
        // This layout uses its own toolbar id, unlike the plain toolbar id in the other two
        // screens.
        toolbar = findViewById(R.id.toolbar_all_condition_salvor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);

        txtTitle.setText(R.string.title_all_conditions_summary);
        ViewCompat.setAccessibilityDelegate(txtTitle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        View view = toolbar.findViewById(R.id.toolbar_back_button);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns null until onCreate has assigned the toolbar.
     */
    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        final MenuItem item = menu.findItem(R.id.action_show_menu);
        // This is the starting spoken description; it becomes the expanded text once the item is
        // selected.
        MenuItemCompat.setContentDescription(item, "Menu Collapse Selected");
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any other item id falls through, and true is still returned, so every selection counts
        // as consumed.
        if (id == R.id.action_show_menu) {
            if (toolbar != null) {
                if (toolbar.findViewById(R.id.action_show_menu) != null)
                    toolbar.findViewById(R.id.action_show_menu).setContentDescription(getString(R.string.menu_expand_selected));
                // Posting to the current thread's looper defers the dialog by 100 ms, until after
                // this callback has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QvUserHelpDialog.showMenuDialog(AllConditionsSummarySalvorActivity.this, toolbar);
                    }
                }, 100);
            } else {
                // This is reached only when the toolbar field is null; a short toast is shown in
                // place of the dialog.
                Toast.makeText(AllConditionsSummarySalvorActivity.this, "Toolbar not setup.", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
