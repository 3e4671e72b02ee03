/*
 * Shows the all-conditions summary, a list of rows that each start a photo capture for one vehicle
 * section, followed by a row that opens additional information. Each of the first
 * SUMMARY_TYPES.length rows starts the capture activity for a result. Its row index serves as both
 * the QV_PC_CONFIG_TYPE index and the request code. When a capture returns RESULT_OK,
 * onActivityResult maps the request code back through SUMMARY_TYPES to open QvPcSummaryActivity
 * for that section. The layout's row order, QV_PC_CONFIG_TYPE's order and SUMMARY_TYPES must
 * therefore line up.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsPhotoCaptureLandscapeActivity.QV_PC_CONFIG_TYPE;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;

public class AllConditionsSummaryActivity extends LogSupportActivity {

    /**
     * Assigned in onCreate and handed to the base class through getToolbar.
     */
    private Toolbar toolbar;

    /**
     * The section summaries' types, in the order of QV_PC_CONFIG_TYPE and of the layout's section rows.
     */
    private static final String[] SUMMARY_TYPES = {"KEY_CONDITION_EXTERIOR_PC_CONFIG", "KEY_CONDITION_PASS_SIDE_PC_CONFIG",
            "KEY_CONDITION_DRIVER_SIDE_PC_CONFIG", "KEY_CONDITION_INTERIOR_PC_CONFIG"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_conditions_summary);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Utility.setStatusBarColor(this);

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

        // A section row starts the section's capture (the request code is its index; DRP mode's capture has the help
        // menu); the last row opens the additional information.
        ViewGroup sections = findViewById(R.id.condition_sections);
        // The mode is read once per onCreate; every row then starts the same class with the same
        // extras.
        final Class<?> capture = QV_MODE.get(this) == QV_MODE.DRP ? DrpQvLsPhotoCaptureLandscapeActivity.class
                : QvLsPhotoCaptureLandscapeActivity.class;
        // The layout needs at least five children and QV_PC_CONFIG_TYPE at least four values, or
        // getChildAt returns null or values() indexing throws. For example, i = 2 sends
        // values()[2]'s type string with request code 2, and a successful result opens
        // SUMMARY_TYPES[2], the driver side summary.
        for (int i = 0; i < SUMMARY_TYPES.length; i++) {
            // A final copy is needed because the lambda cannot capture the changing loop variable.
            final int section = i;
            // The third row flag is read from preferences when the row is clicked, not when
            // onCreate runs, so later changes to it are picked up.
            sections.getChildAt(i).setOnClickListener(v -> startActivityForResult(new Intent(this, capture)
                    .putExtra(QvLsPhotoCaptureLandscapeActivity.INTENT_CONFIG_TYPE, QV_PC_CONFIG_TYPE.values()[section].getTypeStr())
                    .putExtra(QvLsPhotoCaptureLandscapeActivity.INTENT_THIRD_ROW_FLAG, QvUserPreferencesUtil.getThirdRowFlagFromSp(this)), section));
        }
        // Index 4 is the row after the last section; it opens additional information without
        // waiting for a result.
        sections.getChildAt(SUMMARY_TYPES.length).setOnClickListener(v -> startActivity(new Intent(this, AdditionalInformationActivity.class)));

        // The help dialog appears on each onCreate, recreation included, for as long as the stored
        // flag stays false.
        if (!QvUserPreferencesUtil.getShownHelpDialogFlag(this)) {
            QvUserHelpDialog.showConsumerHelpDialog(this);
        }
    }

    /**
     * A section whose capture ended opens its summary.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled captures, and any request code of 4 or more, do nothing here; the super call
        // before this still passes every result on.
        if (resultCode == RESULT_OK && requestCode < SUMMARY_TYPES.length) {
            startActivity(new Intent(this, QvPcSummaryActivity.class).putExtra(QvPcSummaryActivity.INTENT_PC_TYPE, SUMMARY_TYPES[requestCode]));
        }
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        // A resource value lets the flag differ by build or configuration qualifier without
        // changing code.
        return getResources().getBoolean(R.bool.enable_adjuster_menu);
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }
}
