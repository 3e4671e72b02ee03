/*
 * Onboarding screen shown once after the first login of an installation, to get the user to set up
 * device biometrics or confirm they are ready. showAfterFirstLogin decides whether to show it and
 * places it in the host's container; the view then asks BiometricsHelper whether biometrics can
 * run and picks the matching message, button text and warning. The button sends the user to
 * enrollment, or, when biometrics are ready, calls onFinished on a host activity that implements
 * BiometricOnboardingFragmentCallback.
 */
package com.belremex.sdk.android.common.biometrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;

public class BiometricOnboardingFragment extends LogSupportAppCompatFragment {
    private static final String TAG = "BiometricOnboardingFrag";
    /**
     * Key of the once-per-installation flag, kept in a preferences file named after TAG.
     */
    private static final String PREF_LOGGED_IN_BEFORE = "biometric_onboarding_logged_in_before";

    public static BiometricOnboardingFragment newInstance() {
        BiometricOnboardingFragment fragment = new BiometricOnboardingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by the login screen after a login. On the first login of the installation, with
     * biometric re-authentication on and nothing enrolled, shows the onboarding in the container
     * and returns true: the host then goes on in onFinished(). Otherwise it returns false.
     */
    public static boolean showAfterFirstLogin(FragmentActivity host, int containerViewId) {
        // A file of its own: sign-out clears the app's preferences file, and this flag is the installation's.
        SharedPreferences prefs = host.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        boolean firstLogin = !prefs.getBoolean(PREF_LOGGED_IN_BEFORE, false);
        // The flag is written before the checks, so only the very first call can return true; a
        // first login with biometrics already enrolled marks the installation and the screen never
        // appears.
        prefs.edit().putBoolean(PREF_LOGGED_IN_BEFORE, true).apply();
        try {
            // A repeat login, re-authentication turned off in resources, or biometrics already
            // usable each skip the screen; an unavailable device throws and also skips it.
            if (!firstLogin || !host.getResources().getBoolean(R.bool.biometric_auth_enabled)
                    || BiometricsHelper.getInstance(host).deviceBiometricsEnabled(host)) {
                return false;
            }
        } catch (BiometricsHelper.BiometricsUnavailableException e) {
            return false;
        }
        // replace drops whatever fragment held the container, and commit runs the transaction
        // later rather than immediately.
        host.getSupportFragmentManager().beginTransaction().replace(containerViewId, newInstance()).commit();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_biometric_onboarding, container, false);

        View layoutEnableWarning = view.findViewById(R.id.biometrics_not_enabled_warning);
        TextView tvMessage = view.findViewById(R.id.message);
        Button submitBtn = view.findViewById(R.id.submit_button);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueOnClick(v);
            }
        });

        // When biometrics are unavailable the exception is only logged and the layout keeps the
        // texts and warning visibility it was inflated with.
        try {
            if (BiometricsHelper.getInstance(getContext()).deviceBiometricsEnabled(getActivity())) {
                tvMessage.setText(R.string.biometric_enabled_message);
                submitBtn.setText(R.string.biometric_enabled_submit);
                layoutEnableWarning.setVisibility(View.GONE);

            } else {
                tvMessage.setText(R.string.biometric_disabled_message);
                submitBtn.setText(R.string.biometric_disabled_submit);
                layoutEnableWarning.setVisibility(View.VISIBLE);
            }
        } catch (BiometricsHelper.BiometricsUnavailableException e) {
            log.e(TAG, "onCreateView: ", e);
        }


        return view;
    }

    public void continueOnClick(View view) {
        log.d(TAG, "continueOnClick() called with: view = [" + view + "]");
        try {
            // The state is checked again on click because the user may have enrolled in settings
            // after the view was built.
            if (!BiometricsHelper.getInstance(getContext()).deviceBiometricsEnabled(getActivity())) {
                // The result of the settings screen is not handled here; a later press checks the
                // state again.
                BiometricsHelper.getInstance(getContext()).enrollBiometrics(getActivity());
            } else {
                // When the host does not implement the callback, the press does nothing further.
                if (getActivity() instanceof BiometricOnboardingFragmentCallback) {
                    BiometricOnboardingFragmentCallback callback = (BiometricOnboardingFragmentCallback) getActivity();
                    callback.onFinished();
                }
            }
        } catch (BiometricsHelper.BiometricsUnavailableException e) {
            log.e(TAG, "continueOnClick: ", e);
            Toast.makeText(getContext(), "Biometrics are unavailable", Toast.LENGTH_LONG).show();
        }
    }

    public interface BiometricOnboardingFragmentCallback {
        void onFinished();
    }
}
