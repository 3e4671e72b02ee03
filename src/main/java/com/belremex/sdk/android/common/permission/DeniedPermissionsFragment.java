/*
 * Rebuilds the list of denied permissions from its arguments at each check. onCreateView shows
 * their short names and sets up the settings button, and onResume checks again each time the
 * screen comes back. The visitedSettings flag lets the first resume pass without finishing when
 * nothing is granted, while any resume after the settings visit ends the host activity.
 */
package com.belremex.sdk.android.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the permissions the app still lacks, with a button to the app's settings where the user
 * grants them. Back on the screen, the host activity finishes with RESULT_GRANTED when all are
 * granted, else with RESULT_STILL_DENIED.
 */
public class DeniedPermissionsFragment extends Fragment {
    public static final int RESULT_GRANTED = 123;
    public static final int RESULT_STILL_DENIED = 456;
    /**
     * Keys of the Bundle that newInstance builds. The fragment reads them back through
     * requireArguments, so it must be created with newInstance.
     */
    private static final String ARG_PERMISSIONS = "permissions";
    private static final String ARG_BUTTON_TEXT = "button_text";

    /**
     * Not saved in instance state, so a fragment recreated after the settings visit starts again
     * with this flag false.
     */
    private boolean visitedSettings;

    public static DeniedPermissionsFragment newInstance(String[] permissions) {
        return newInstance(permissions, null);
    }

    /**
     * buttonText replaces the label of the settings button.
     */
    public static DeniedPermissionsFragment newInstance(String[] permissions, String buttonText) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_PERMISSIONS, permissions);
        args.putString(ARG_BUTTON_TEXT, buttonText);
        DeniedPermissionsFragment fragment = new DeniedPermissionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_denied_permissions, container, false);
        StringBuilder list = new StringBuilder();
        for (String permission : deniedPermissions()) {
            // Keeps only the text after the last dot and shows underscores as spaces; for example,
            // android.permission.ACCESS_FINE_LOCATION is shown as ACCESS FINE LOCATION.
            list.append(permission.substring(permission.lastIndexOf('.') + 1).replace('_', ' ')).append('\n');
        }
        ((TextView) view.findViewById(R.id.denied_permissions_list)).setText(list.toString().trim());
        Button button = view.findViewById(R.id.open_settings_button);
        String buttonText = requireArguments().getString(ARG_BUTTON_TEXT);
        if (buttonText != null) {
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving, so the next onResume finishes the activity even if the user
                // granted nothing.
                visitedSettings = true;
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", requireContext().getPackageName(), null)));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean allGranted = deniedPermissions().length == 0;
        // On a resume with permissions still missing and no settings visit, the screen stays open;
        // if all are already granted, it finishes at once with RESULT_GRANTED.
        if (allGranted || visitedSettings) {
            Activity host = requireActivity();
            host.setResult(allGranted ? RESULT_GRANTED : RESULT_STILL_DENIED);
            host.finish();
        }
    }

    private String[] deniedPermissions() {
        String[] permissions = requireArguments().getStringArray(ARG_PERMISSIONS);
        OnPermission check = new OnPermission(requireActivity());
        List<String> denied = new ArrayList<>();
        // A null permissions argument is treated as an empty array, which counts as all granted.
        for (String permission : permissions == null ? new String[0] : permissions) {
            if (!check.If(permission)) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }
}
