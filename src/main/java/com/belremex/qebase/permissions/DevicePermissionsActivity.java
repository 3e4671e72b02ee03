/*
 * Shows a screen that hosts the SDK's DeniedPermissionsFragment for the permissions named in the
 * launching intent. The caller passes permission names under INTENT_REQUIRED_PERMISSIONS and may
 * pass a button label under INTENT_EXTRA_BUTTON_TEXT. A non-empty label selects the fragment
 * factory that takes it; otherwise the default one is used. The result is preset to RESULT_BACK,
 * so the caller receives that code unless a later step sets another.
 */
package com.belremex.qebase.permissions;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.permission.DeniedPermissionsFragment;

public class DevicePermissionsActivity extends LogSupportActivity {

    public static final String INTENT_REQUIRED_PERMISSIONS = "INTENT_REQUIRED_PERMISSIONS";
    public static final String INTENT_EXTRA_BUTTON_TEXT = "INTENT_EXTRA_BUTTON_TEXT";

    public static final int RESULT_BACK = 9343;

    private View mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_permissions);

        mToolbar = findViewById(R.id.toolbar);
        // The header is only set when the layout includes a toolbar.
        if (mToolbar != null) {
            TextView txtView = mToolbar.findViewById(R.id.txtHeader);
            txtView.setText(getString(R.string.title_device_permissions));
        }

        // Set up front so that leaving with Back returns RESULT_BACK instead of the default
        // RESULT_CANCELED.
        setResult(RESULT_BACK);

        String[] requiredPermissions = getIntent().getStringArrayExtra(INTENT_REQUIRED_PERMISSIONS);
        String customButtonText = getIntent().getStringExtra(INTENT_EXTRA_BUTTON_TEXT);
        FragmentManager fm = getSupportFragmentManager();
        // Fragments are added only on a fresh start, because after recreation the FragmentManager
        // restores the existing fragment and adding again would stack a duplicate.
        if (savedInstanceState == null && customButtonText != null && customButtonText.length() > 0) {
            fm.beginTransaction()
                    .add(R.id.permission_fragment_container, DeniedPermissionsFragment.newInstance(requiredPermissions, customButtonText))
                    .commit();
        } else if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(R.id.permission_fragment_container, DeniedPermissionsFragment.newInstance(requiredPermissions))
                    .commit();
        }
    }
}
