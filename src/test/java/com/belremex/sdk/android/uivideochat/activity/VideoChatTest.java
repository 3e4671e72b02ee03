/*
 * Drives video chat invitations under Robolectric, from a deep link through to the screen that
 * accepting the prompt leads to. invitation builds a link carrying the invitation values and lets
 * SplashActivity turn it into the prompt screen's Intent. It then builds the prompt and idles.
 * Before accepting, each test grants some permissions and may switch location off. The tests then
 * check where acceptance leads: the ended screen plus a stored call for an https session URL, the
 * unavailable screen for a plain session value, the settings screen when permissions are denied,
 * and a location dialog when location is off.
 */
package com.belremex.sdk.android.uivideochat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.activity.SplashActivity;
import com.belremex.qebase.activity.VideoChatSettingsActivity;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uivideochat.R;
import com.belremex.sdk.android.uivideochat.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {

    /**
     * Camera, microphone and fine location. Most tests grant all three. One grants only the
     * camera, so the request made on accept names the other two.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() {
        BiometricsHelper.getInstance(app).userManualLogin();
    }

    /** Opens an invitation link with the launcher, which saves its values and opens the prompt screen. */
    private VideoChatPromptActivity invitation(String sessionUrl) {
        // The link's query carries the claim, last name, agent, insurer and session values. Only
        // the session value differs between tests.
        Uri link = Uri.parse("quickest://videochat").buildUpon().appendQueryParameter("claim", "QE1001")
                .appendQueryParameter("lastname", "Rivera").appendQueryParameter("agent", "Dana Adjuster")
                .appendQueryParameter("ins_co", "Demo Insurance").appendQueryParameter("video", sessionUrl).build();
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The launcher must start the prompt screen first. Its Intent is then used to build the
        // prompt.
        Intent prompt = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VideoChatPromptActivity.class.getName(), prompt.getComponent().getClassName());
        VideoChatPromptActivity activity = Robolectric.buildActivity(VideoChatPromptActivity.class, prompt).setup().get();
        // The main looper is idled for 100 ms of simulated time, so work the prompt delayed during
        // start has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static void accept(VideoChatPromptActivity activity) {
        activity.findViewById(R.id.acceptButton).performClick();
        // Idling lets the work started by the accept click run before the test reads its outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptedInvitationEndsInTheHistoryAndTheThankYouScreen() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        VideoChatPromptActivity prompt = invitation("https://video.example.com/session/QE1001");
        assertEquals("Dana Adjuster", text(prompt, R.id.adjusterNameTextView));
        assertEquals("Demo Insurance", text(prompt, R.id.adjusterCompanyTextView));

        accept(prompt);

        Intent ended = shadowOf(prompt).getNextStartedActivity();
        assertEquals(VideoChatEnded.class.getName(), ended.getComponent().getClassName());
        // The prompt must both start VideoChatEnded and set RESULT_CALL_COMPLETE as its result.
        assertEquals(VideoChatPromptActivity.RESULT_CALL_COMPLETE, shadowOf(prompt).getResultCode());
        // The history is read through the DataService opened with the app name and AppState's pass
        // phrase. Exactly one call must be stored, and its contact must be Adjuster.
        DataService data = DataService.getInstance(app, app.getString(R.string.app_name), AppState.DB_PASS_PHRASE);
        VideoCallHistory history = data.getVideoCallHistory(AppState.VIDEO_CALL_HISTORY_KEY);
        assertEquals(1, history.getVideoCallList().size());
        assertEquals("Adjuster", history.getVideoCallList().get(0).getCallContact());
        // The saved deep-link URL and agent must both be null after the call.
        assertNull(Utility.getSavedDeepLinkVideoChatUrl(app));
        assertNull(Utility.getSavedDeepLinkAgent(app));

        VideoChatEnded thanks = Robolectric.buildActivity(VideoChatEnded.class, ended).setup().get();
        assertTrue(text(thanks, R.id.unavailableText).contains("with Demo Insurance."));
    }

    @Test
    public void aSessionThatFailsOpensTheUnavailableScreenAndSavesNoCall() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The session value here is not an https URL.
        VideoChatPromptActivity prompt = invitation("session-QE1001");

        accept(prompt);

        Intent next = shadowOf(prompt).getNextStartedActivity();
        assertEquals(VideoChatUnavailableActivity.class.getName(), next.getComponent().getClassName());
        // Only the unavailable screen is started, and no call history must exist afterwards.
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertFalse(DataService.getInstance(app).videoCallHistoryExists(AppState.VIDEO_CALL_HISTORY_KEY));
        // Building the unavailable screen from that Intent must not fail.
        Robolectric.buildActivity(VideoChatUnavailableActivity.class, next).setup();
    }

    @Test
    public void deniedPermissionsLeadToTheSettingsScreenWhichClosesOnceAllAreGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        VideoChatPromptActivity prompt = invitation("https://video.example.com/session/QE1001");

        accept(prompt);

        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        assertEquals(VideoChatPromptActivity.REQUEST_CAMERA_AND_AUDIO, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
        // Discards whatever accept queued, so the next read sees what the denial starts.
        shadowOf(prompt).getNextStartedActivity();
        // Robolectric does not answer the permission request, so both denials are delivered by
        // calling onRequestPermissionsResult directly.
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Intent next = shadowOf(prompt).getNextStartedActivity();
        assertEquals(VideoChatSettingsActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<VideoChatSettingsActivity> settings = Robolectric.buildActivity(VideoChatSettingsActivity.class, next).setup();
        ImageView camera = settings.get().findViewById(com.belremex.qebase.R.id.permissionCameraIcon);
        ImageView mic = settings.get().findViewById(com.belremex.qebase.R.id.micPermissionIcon);
        // Each icon is checked by the drawable resource it was created from: granted for the
        // camera and denied for the microphone.
        assertEquals(com.belremex.qebase.R.drawable.placeholder_droid_granted, shadowOf(camera.getDrawable()).getCreatedFromResId());
        assertEquals(com.belremex.qebase.R.drawable.placeholder_droid_denied, shadowOf(mic.getDrawable()).getCreatedFromResId());
        settings.get().findViewById(com.belremex.qebase.R.id.acceptButton).performClick();
        // The accept button opens the system's app details settings, and the settings screen must
        // stay open.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings.get()).getNextStartedActivity().getAction());
        assertFalse(settings.get().isFinishing());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // With all three granted, a pause and resume cycle must make the settings screen finish.
        settings.pause().resume();
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void locationTurnedOffAsksToTurnItOnInsteadOfCalling() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are switched off before the invitation is opened.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        VideoChatPromptActivity prompt = invitation("https://video.example.com/session/QE1001");

        accept(prompt);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(prompt.getString(R.string.location_error_title), shadowOf(dialog).getTitle().toString());
        // No screen starts, and the session URL stays saved.
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertEquals("https://video.example.com/session/QE1001", Utility.getSavedDeepLinkVideoChatUrl(app));
    }
}
