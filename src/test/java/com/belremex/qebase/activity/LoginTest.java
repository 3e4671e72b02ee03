/*
 * Drives the app from SplashActivity to LoginActivity under Robolectric against a local server,
 * then checks what login, logout, relaunch, session refresh and a deep link leave in the static
 * holders CCCAPIAuthClientService, SDKConfigurator and AppState. The static helpers launchToLogin
 * and login are also called by the other test classes shown to reach a logged-in screen. Those
 * holders outlive a single test, so startServer clears them before each test and stopServer shuts
 * the server down after it. Replies from the server arrive asynchronously, so the tests poll a
 * condition with ServerTestSupport.await instead of waiting a fixed time.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.belremex.localserver.LocalServer;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.RestErrorUtils;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.biometrics.BiometricOnboardingFragment;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.services.rest.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;

/**
 * The launch and the login, from the launcher, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Started in startServer and handed back to ServerTestSupport.stop in stopServer, so each test
     * gets its own server.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = ServerTestSupport.start();
        // The SSID, claim info, contact info and claim reference are static. A value left over
        // from an earlier test could make an assertion such as isAuthenticated or the CLAIM_REF_ID
        // check pass without this test's login.
        CCCAPIAuthClientService.setSSID(null);
        SDKConfigurator.setClaimInfoResponse(null);
        SDKConfigurator.setContactInfoResponse(null);
        AppState.CLAIM_REF_ID = null;
    }

    @After
    public void stopServer() {
        ServerTestSupport.stop(server);
    }

    /** Launches the app and follows it to the login screen. */
    static LoginActivity launchToLogin() {
        // setup() takes the splash through create, start and resume. The assertion below requires
        // it to go straight to LoginActivity, which fails if a stored session sends it to
        // POIActivity instead, as in aRelaunchWithASessionOpensItAgain.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The login screen is built from the intent the splash started, so anything the splash put
        // in it reaches the login. aVideoChatLinkIsKeptAndFillsTheLogin relies on this to get the
        // link's claim.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Logs on from the login screen and waits for the session to open or fail. */
    static void login(LoginActivity login, String claimRef, String lastName) throws InterruptedException {
        ((EditText) login.findViewById(R.id.claimRefEditText)).setText(claimRef);
        ((EditText) login.findViewById(R.id.lastNameEditText)).setText(lastName);
        // The button is read as disabled while the request runs.
        login.findViewById(R.id.loginButton).performClick();
        // await polls until the button is enabled again, which marks the end of the request
        // whatever its outcome. Callers then assert which outcome occurred.
        ServerTestSupport.await(() -> login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void aKnownClaimOpensTheSession() throws Exception {
        LoginActivity login = launchToLogin();
        login(login, "QE1001", "Rivera");

        // No alert dialog means no error message was shown for this login.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(CCCAPIAuthClientService.isAuthenticated());
        assertEquals("QE1001", AppState.CLAIM_REF_ID);
        assertEquals("Rivera", AppState.LAST_NAME);
        // These values come from the local server's data for QE1001. They show that the claim and
        // contact details were fetched after authentication, not just that an SSID was set.
        assertEquals("Chicago", SDKConfigurator.getClaimInfoResponse().getClaimInfo().getVehicleAddress().getCity());
        assertEquals("Daniel Brooks", SDKConfigurator.getContactInfoResponse().getAdjuster().getRecipientName());
        // The claim's flag wins over the app's static "N".
        assertTrue(ConfigLookup.trimSelectionEnabled(login));
        // Index 0 of the stored login history is expected to be the claim that just logged in.
        assertEquals("QE1001", Utility.getLoggedUserInfoHistory(login).getUserInfoHistoryList().get(0).getClaimID());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
        LoginActivity login = launchToLogin();
        login(login, "QE1001", "Rivera");
        // A successful login starts POIActivity.
        assertEquals(POIActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The logout handler is the one SDKConfigurator holds; it is given the activity, and the
        // test waits until that activity finishes.
        SDKConfigurator.getLogoutHandler().logout(login);
        ServerTestSupport.await(login::isFinishing);
        Intent[] next = new Intent[1];
        // The application's shadow is used because the login activity has finished. peek leaves
        // the intent queued. The one-element array lets the lambda keep the intent it read, so the
        // condition can check both that it is not null and that it names LoginActivity.
        ServerTestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        // Logout must remove the claim reference from the app's preferences; with it still there,
        // the splash reopens the session, as aRelaunchWithASessionOpensItAgain shows.
        assertNull(login.getSharedPreferences(login.getString(R.string.shared_pref_key), Context.MODE_PRIVATE)
                .getString(login.getString(R.string.shared_pref_claim_ref_key), null));
    }

    @Test
    public void theFirstLoginWithNothingEnrolledOffersBiometricsBeforeGoingOn() throws Exception {
        // Robolectric's biometric shadow is set to report that no biometric is enrolled, the case
        // in which onboarding is offered.
        LoginActivity login = launchToLogin();
        ((ShadowBiometricManager) Shadow.extract(login.getSystemService(android.hardware.biometrics.BiometricManager.class)))
                .setAuthenticatorType(android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        login(login, "QE1001", "Rivera");
        // Idling the main looper runs the pending fragment transaction before the container is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_onboarding_container) instanceof BiometricOnboardingFragment);
        // No next activity: the onboarding keeps the user on the login screen instead of going on
        // to POIActivity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Once per installation: a sign-out does not bring it back.
        SDKConfigurator.getLogoutHandler().logout(login);
        ServerTestSupport.await(login::isFinishing);
        // After a sign-out, a second launch and login gets no onboarding fragment and goes
        // straight to POIActivity. The record that onboarding was shown therefore survives the
        // logout.
        LoginActivity again = launchToLogin();
        login(again, "QE1001", "Rivera");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentById(R.id.login_onboarding_container));
        assertEquals(POIActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongNameShowsTheServersError() throws Exception {
        LoginActivity login = launchToLogin();
        // "Smith" is not QE1001's last name, so the server refuses the login.
        login(login, "QE1001", "Smith");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the server's own message text, not a local one.
        assertEquals("The claim reference and last name do not match a claim.", shadowOf(dialog).getMessage().toString());
        assertFalse(CCCAPIAuthClientService.isAuthenticated());
        // Cleared in startServer and never fetched, because authentication failed.
        assertNull(SDKConfigurator.getContactInfoResponse());
    }

    @Test
    public void anEmptyFieldIsRefused() {
        // The claim reference is left empty, so the click is refused on the screen itself and an
        // error is set on that field before any request is made.
        LoginActivity login = launchToLogin();
        ((EditText) login.findViewById(R.id.lastNameEditText)).setText("Rivera");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(login.getString(R.string.login_claim_ref_required), ((EditText) login.findViewById(R.id.claimRefEditText)).getError());

        ((EditText) login.findViewById(R.id.claimRefEditText)).setText("QE1001");
        ((EditText) login.findViewById(R.id.lastNameEditText)).setText(" ");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(login.getString(R.string.login_last_name_required), ((EditText) login.findViewById(R.id.lastNameEditText)).getError());
        // The button stays enabled because no request was started.
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void aRelaunchWithASessionOpensItAgain() throws Exception {
        // Logging in once stores the session. The in-memory state is then cleared as a new process
        // would have it, so only the stored values can reopen the session.
        login(launchToLogin(), "QE1001", "Rivera");
        CCCAPIAuthClientService.setSSID(null);
        SDKConfigurator.setContactInfoResponse(null);
        AppState.CLAIM_REF_ID = null;

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash reopens the session by itself; the fetched contact info marks the end of that
        // work.
        ServerTestSupport.await(() -> SDKConfigurator.getContactInfoResponse() != null);
        assertTrue(CCCAPIAuthClientService.isAuthenticated());
        assertEquals("QE1001", AppState.CLAIM_REF_ID);
        assertEquals(POIActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredSessionTheServerRefusesLeadsToLogin() throws Exception {
        // Writes a claim reference and a last name the server refuses under the preference file
        // and key names the app reads, so the splash finds a stored session that cannot be
        // reopened.
        RuntimeEnvironment.getApplication().getSharedPreferences("quick_estimate_prefs", Context.MODE_PRIVATE).edit()
                .putString("shared_pref_claim_ref_key", "QE1001").putString("shared_pref_last_name_key", "Smith").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once the stored session is refused, the splash finishes and sends the user to the login
        // screen.
        ServerTestSupport.await(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionIsOpenedAgain() throws Exception {
        login(launchToLogin(), "QE1001", "Rivera");
        // Clearing only the SSID after a good login makes the session look expired, while the
        // claim and last name needed to reopen it remain.
        CCCAPIAuthClientService.setSSID(null);
        // answer[0] records that the callback ran and answer[1] holds its result. An array is used
        // because a lambda can only capture effectively final locals.
        boolean[] answer = new boolean[2];
        RestErrorUtils.refreshSession(RuntimeEnvironment.getApplication(), success -> {
            answer[0] = true;
            answer[1] = success;
        });
        // Waits for the callback first, so the success flag read next is the real result and not
        // its default false.
        ServerTestSupport.await(() -> answer[0]);
        assertTrue(answer[1]);
        assertTrue(CCCAPIAuthClientService.isAuthenticated());
    }

    @Test
    public void aVideoChatLinkIsKeptAndFillsTheLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The link carries the claim, last name, agent, insurer, video address, pin and company as
        // query parameters. %20 in the agent comes back decoded, as the "Daniel Brooks" check
        // shows.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quickest://videochat?claim=QE1001&lastname=Rivera&agent=Daniel%20Brooks"
                + "&ins_co=QE%20Demo&video=https://video.example/s/42&pin=4321&company=QEDEMO"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The splash has already saved the link's video address, pin, agent and company code where
        // Utility reads them.
        assertEquals("https://video.example/s/42", Utility.getSavedDeepLinkVideoChatUrl(app));
        assertEquals("4321", Utility.getSavedDeepLinkVideoChatPin(app));
        assertEquals("Daniel Brooks", Utility.getSavedDeepLinkAgent(app));
        assertEquals("QEDEMO", Utility.getSavedDeepLinkCompanyCode(app));

        // The link's claim fills the login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The claim reference from the link is pre-filled on the login screen.
        assertEquals("QE1001", ((EditText) login.findViewById(R.id.claimRefEditText)).getText().toString());
        // No last name is typed, yet the login succeeds, so the link's last name must also have
        // been filled in.
        login.findViewById(R.id.loginButton).performClick();
        ServerTestSupport.await(() -> SDKConfigurator.getContactInfoResponse() != null);
        assertEquals("Daniel Brooks", SDKConfigurator.getContactInfoResponse().getAdjuster().getRecipientName());
    }
}
