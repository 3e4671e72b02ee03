/*
 * Landscape photo-capture screen that extends QvLsPhotoCaptureLandscapeActivity. It installs the
 * base class's toolbar as the action bar without a title. It adds the hamburger menu only when
 * QV_MODE is DRP, opens the help dialog from that menu, and answers true to
 * enableAdjusterClaimMenu.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;

public class DrpQvLsPhotoCaptureLandscapeActivity extends QvLsPhotoCaptureLandscapeActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = getToolbar();
        // getToolbar() may return null; the action bar is set up only when it does not.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);  //no title
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // In any other mode no items are inflated, yet returning true still shows the empty menu.
        if (QV_MODE.get(this) == QV_MODE.DRP) {
            inflater.inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        }
        return true;
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_show_menu) {
            QvUserHelpDialog.showMenuDialog(this, toolbar);
        }
        // Returns true for every item, so the menu is treated as handled even when no action ran.
        return true;
    }
}
