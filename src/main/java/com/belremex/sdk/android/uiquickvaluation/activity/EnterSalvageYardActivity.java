/*
 * Shows the salvage yard entry screen, with its header text, color, size and heading role set in
 * code. The salvor help dialog is shown whenever the stored flag reports it has not been shown.
 * The toolbar becomes the action bar with only a hamburger item, and that item opens the menu
 * dialog anchored on the toolbar.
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
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;

public class EnterSalvageYardActivity extends LogSupportActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        setContentView(R.layout.activity_enter_salvage_yard);

        ((TextView)findViewById(R.id.txtHeader)).setText("Enter Salvage Yard");
        ((TextView)findViewById(R.id.txtHeader)).setContentDescription("Enter Salvage Yard Heading");
        ((TextView)findViewById(R.id.txtHeader)).setTextColor(getResources().getColor(R.color.white));
        ((TextView)findViewById(R.id.txtHeader)).setTextSize(20);
        // Marks the header as a heading so screen readers announce it as one.
        ViewCompat.setAccessibilityDelegate(((TextView)findViewById(R.id.txtHeader)), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        // Whether the dialog appears depends only on this preference flag.
        if (!QvUserPreferencesUtil.getShownHelpDialogFlagSalvor(this))
            QvUserHelpDialog.showSalvorHelpDialog(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_enter_salvage_yard);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the header TextView serves as the heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        // Content description for the hamburger item before it is selected.
        MenuItemCompat.setContentDescription(menu.findItem(R.id.action_show_menu), "Menu Collapse Selected");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Updates the menu button's description to the expanded state, then opens the menu dialog
        // 100 ms later through a Handler on the current thread rather than inside this callback.
        // Without a toolbar only a toast is shown.
        if(id == R.id.action_show_menu){
            if (toolbar != null){
                if(toolbar.findViewById(R.id.action_show_menu) != null){
                    toolbar.findViewById(R.id.action_show_menu).setContentDescription(getString(R.string.menu_expand_selected));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QvUserHelpDialog.showMenuDialog(EnterSalvageYardActivity.this, toolbar);
                    }
                }, 100);
            }
            else{
                Toast.makeText(this, "Toolbar not setup.", Toast.LENGTH_SHORT).show();
            }
        }
        // Returns true for every item, so all selections are reported as handled.
        return true;
    }
}
