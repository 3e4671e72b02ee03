/*
 * Checks that a screen built on the permissions activity asks for biometric re-authentication once
 * the user has been idle too long, and that cancelling the prompt and then declining the retry
 * dialog logs the user out. Before each test, a logout handler is installed that records the
 * activity it gets, and the helper's last interaction is moved 31 seconds back. openScreen starts
 * the screen and drains the main looper. resume pauses and resumes it, so the resume-time check
 * runs again. The second test shows that 29 idle seconds give no prompt while 31 do.
 */
package com.belremex.sdk.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.belremex.qebase.permissions.DevicePermissionsActivity;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.handler.LogoutHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Biometric re-authentication of the app's screens (LogSupportActivity), shown on the permissions
 * screen, with R.bool.biometric_auth_enabled as the app ships it.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricReauthTest {

    /**
     * Activities handed to the logout handler, in call order. JUnit makes a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<Activity> loggedOut = new ArrayList<>();

    @Before
    public void registerLogoutHandler() throws Exception {
        // The handler is static SDK configuration, so it is set again before every test and
        // replaces the previous test's handler.
        SDKConfigurator.setLogoutHandler(new LogoutHandler() {
            @Override
            public void logout(Activity activity) {
                loggedOut.add(activity);
            }
        });
        // At 31 seconds, every test's first screen is past the idle limit and prompts as soon as
        // it opens.
        lastInteractionSecondsAgo(31);
    }

    /** The helper reads the wall clock, which the test can't move: the last interaction is moved instead. */
    private static void lastInteractionSecondsAgo(int seconds) throws Exception {
        // The field is read and written by reflection because the test can only shift the stored
        // timestamp, not the clock.
        Field last = BiometricsHelper.class.getDeclaredField("lastUserInteraction");
        last.setAccessible(true);
        // The field is static, so the target object is null. The multiplication is done in long:
        // 31 gives now minus 31000 ms.
        last.setLong(null, System.currentTimeMillis() - seconds * 1000L);
    }

    private static ActivityController<DevicePermissionsActivity> openScreen() {
        // Asks for the camera permission only, which is enough to open the permissions screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicePermissionsActivity.class)
                .putExtra(DevicePermissionsActivity.INTENT_REQUIRED_PERMISSIONS, new String[]{Manifest.permission.CAMERA});
        ActivityController<DevicePermissionsActivity> screen = Robolectric.buildActivity(DevicePermissionsActivity.class, intent).setup();
        // Runs the work the screen posted while starting, such as showing the prompt, before any
        // assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void resume(ActivityController<?> screen) {
        // A pause followed by a resume sends the activity through onResume again, which is where
        // the idle check runs.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anIdleUserIsPromptedAndCancellingLogsOut() {
        ActivityController<DevicePermissionsActivity> screen = openScreen();
        // The prompt is already up after opening, with no user action, because the setup made the
        // user idle.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());

        // A user cancel does not log out by itself. The screen answers with a retry dialog, read
        // below as the latest dialog.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that gives up. The handler must then have been called
        // exactly once, with this very screen.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loggedOut.size());
        assertSame(screen.get(), loggedOut.get(0));
    }

    @Test
    public void onlyAResumeAfterTheIdleTimePromptsAgain() throws Exception {
        ActivityController<DevicePermissionsActivity> screen = openScreen();
        // A successful authentication; the next resume, with no time moved, shows no new prompt.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();

        resume(screen);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        // 29 seconds is under the limit, so the resume shows no prompt.
        lastInteractionSecondsAgo(29);
        resume(screen);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        // 31 seconds is over the limit, so the resume prompts again. Nothing was cancelled, so no
        // logout happened.
        lastInteractionSecondsAgo(31);
        resume(screen);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(0, loggedOut.size());
    }
}
