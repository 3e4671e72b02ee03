/*
 * Base activity that picks its logger by whether write-external-storage permission is granted,
 * offers an optional adjuster-claim toolbar menu, and runs biometric re-authentication through
 * BiometricsHelper on resume and on each user interaction. Subclasses turn features on by
 * overriding the hook methods, which default to no menu, no toolbar and a shown logout option.
 * BiometricsHelper reports back through onBiometricAuthSuccess or onBiometricAuthFailure, and a
 * failure is passed to the logout handler held by SDKConfigurator.
 */
package com.belremex.sdk.android.common.activity;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.logging.NoOpLogger;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.permission.OnPermission;

/**
 * Extension of the Android AppCompatActivity class that exposes an SDKLogger instance.
 */
public abstract class LogSupportActivity extends AppCompatActivity implements BiometricsHelper.BiometricsCallback {
    private static final String TAG = "LogSupportActivity";
    /**
     * Logger for subclasses, set in onCreate and so null before it: the factory's logger when
     * write permission is held, otherwise a NoOpLogger.
     */
    protected SDKLogger log;
    private OnPermission onPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the permission check below, and reused by onResume for the same check.
        onPermission = new OnPermission(this);
        if (onPermission.If(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            log = SDKLoggerFactory.getLogger();
        } else {
            // Without the permission the factory is reset and logging goes to a no-op logger, so
            // later calls on log still have an object to call.
            SDKLoggerFactory.reset();
            log = new NoOpLogger();
        }
        log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (enableAdjusterClaimMenu()) {
            getMenuInflater().inflate(R.menu.adjuster_claim, menu);
            // MenuItem.setContentDescription exists only from API 26, hence the version check; the
            // icon is tinted on every version.
            Drawable drawable = menu.findItem(R.id.action_show).getIcon();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                menu.findItem(R.id.action_show).setContentDescription(getResources().getString(R.string.menu_collapse_selected));
            }
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.adjuster_info_icon_color));
            // Returning true lets the inflated menu be shown.
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_show == item.getItemId()) {
            if (getToolbar() != null) {
                if (getToolbar().findViewById(R.id.action_show) != null) {
                    getToolbar().findViewById(R.id.action_show).setContentDescription(getString(R.string.menu_expand_selected));
                }
                // The info view is shown 200 ms after the click through a Handler on this thread's
                // looper, after the icon's description has been set to the expanded state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showAdjsuterInfo(LogSupportActivity.this, getToolbar(), showLogout());
                    }
                }, 200);
            } else {
                Toast.makeText(this, "Toolbar not setup.", Toast.LENGTH_SHORT).show();
            }
        }
        // Returns false for every item, so normal handling of the selection continues past this
        // activity.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume because the permission can be revoked while paused; a
        // granted permission here leaves the current logger in place.
        if (!onPermission.If(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            SDKLoggerFactory.reset();
            if (!(log instanceof NoOpLogger)) {
                log = new NoOpLogger();
            }
        }
        log.d(TAG, "onResume() called");
        // validate prompts only when the idle interval has run out, so a resume after a short
        // pause does not prompt.
        if (biometricAuthEnabled()) {
            BiometricsHelper.getInstance(this).validate(this);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key event both checks the idle interval and refreshes the shared timestamp
        // in BiometricsHelper.
        if (biometricAuthEnabled()) {
            BiometricsHelper.getInstance(this).validate(this);
        }
    }

    /**
     * Read from a boolean resource, so an app switches it by overriding that resource.
     */
    protected boolean biometricAuthEnabled() {
        return getResources().getBoolean(R.bool.biometric_auth_enabled);
    }

    protected boolean isCloudAuthEnabled() {
        return getResources().getBoolean(R.bool.cloud_auth_enabled);
    }

    /**
     * With this false, and getToolbar returning null, a click on the show item only produces the
     * toast.
     */
    protected boolean enableAdjusterClaimMenu() {
        return false;
    }

    protected boolean showLogout() {
        return true;
    }

    protected Toolbar getToolbar() {
        return null;
    }

    @Override
    public void onBiometricAuthSuccess() {

    }

    @Override
    public void onBiometricAuthFailure() {
        log.d(TAG, "onBiometricAuthFailure() called");
        // With no logout handler configured the failure is only logged and the user stays on this
        // screen.
        if (SDKConfigurator.getLogoutHandler() != null) {
            SDKConfigurator.getLogoutHandler().logout(this);
        } else {
            log.e(TAG, "handleBiometricFailure: Biometrics failed, but logoutHandler is not set");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also closes the shared menu dialog when it is open and sets the icon's description
        // back to collapsed.
        if (Utility.showMenuDialog != null && Utility.showMenuDialog.isShowing()) {
            Utility.showMenuDialog.dismiss();
            if (getToolbar() != null && getToolbar().findViewById(R.id.action_show) != null) {
                getToolbar().findViewById(R.id.action_show).setContentDescription(getString(R.string.menu_collapse_selected));
            }
        }
    }
}
