package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;

public class AllConditionsSummaryActivity extends LogSupportActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_conditions_summary);
        toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must precede getSupportActionBar. The built-in title is hidden
        // because toolbar_title carries it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Utility.setStatusBarColor(this);

        TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);

        txtTitle.setText(R.string.title_all_conditions_summary);
        // Reports the title to accessibility services as a heading.
        ViewCompat.setAccessibilityDelegate(txtTitle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        // The toolbar's back button only finishes this activity.
        View view = toolbar.findViewById(R.id.toolbar_back_button);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        // Read from a bool resource, so whether the adjuster menu appears can differ per resource
        // configuration.
        return getResources().getBoolean(R.bool.enable_adjuster_menu);
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }
}
