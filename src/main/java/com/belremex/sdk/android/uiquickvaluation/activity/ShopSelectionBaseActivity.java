package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.OnSelectAll;

/**
 * The shop selection screens' frame: a toolbar, a search field, the selection list and its save
 * button. Subclasses fill the list and save what was selected.
 */
public abstract class ShopSelectionBaseActivity extends LogSupportActivity implements OnSelectAll {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_selection);
    }

    @Override
    public abstract void saveSelections();

    @Override
    public abstract void selectAll();

    @Override
    public abstract void unSelectAll();
}
