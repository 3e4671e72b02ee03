/*
 * Exercises cloud sign-in three ways against the local server from ServerTestSupport: the browser
 * flow, the native flow with a user name and password, and the login through CloudAuthHandler. The
 * CloudAuthHandler login also yields a services session id from CCCAPIAuthClientService. Callbacks
 * arrive asynchronously, so each one writes a word into the shared outcome and awaitOutcome polls
 * for it. awaitOutcome also clears the outcome, so one test can wait on several sign-ins in turn.
 * setUp logs out first, so each test starts with no session.
 */
package com.belremex.sdk.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belremex.localserver.LocalServer;
import com.belremex.sdk.android.auth.callback.CloudAuthCallback;
import com.belremex.sdk.android.auth.callback.CloudAuthNativeCallback;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Cloud (Okta) sign-in: the browser and native sign-in of the service against the OIDC stand-in
 * and the local server's authn API, and the login through the AuthHandler, whose tokens the local
 * server validates into a services session.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {

    private static final String STAFF = "staff.appraiser@example.com";

    private LocalServer server;
    private CloudAuthHandler handler;
    private CloudAuthClientService cloudAuth;
    /**
     * Written by callbacks on other threads and read by the test thread, hence an atomic
     * reference.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        // the local server speaks plain http, which the authn SDK refuses unless testing
        System.setProperty("okta.testing.disableHttpsCheck", "true");
        handler = new CloudAuthHandler(RuntimeEnvironment.getApplication());
        cloudAuth = CloudAuthClientService.getInstance(ENVFactory.getInstance(RuntimeEnvironment.getApplication()).getSHARED_ENV(), null, null);
        // Logging out before each test clears any session an earlier test left.
        handler.logout(null);
    }

    @After
    public void tearDown() {
        ServerTestSupport.stop(server);
    }

    /** Records the outcome of a sign-in: "authorized", "signed out", "canceled" or "error". */
    private class Recording implements CloudAuthCallback, CloudAuthNativeCallback {
        @Override
        public void handleSuccess(CloudAuthResponse response) {
        }

        @Override
        public void handleUnknown(CloudAuthResponse response) {
            // Unknown and locked-out responses record the response's own status string.
            outcome.set(response.getStatusString());
        }

        @Override
        public void handleLockedOut(CloudAuthResponse response) {
            outcome.set(response.getStatusString());
        }

        @Override
        public void onAuthorized() {
            outcome.set("authorized");
        }

        @Override
        public void onSignedOut() {
            outcome.set("signed out");
        }

        @Override
        public void onError(String error) {
            outcome.set("error");
        }

        @Override
        public void onCanceled() {
            outcome.set("canceled");
        }
    }

    private String awaitOutcome() throws InterruptedException {
        ServerTestSupport.await(() -> outcome.get() != null);
        // getAndSet(null) empties the outcome, so the next await waits for a new one instead of
        // reusing this one.
        return outcome.getAndSet(null);
    }

    @Test
    public void browserSignInIsAuthorizedAndSignOutEndsTheSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is registered before onBrowserLogon so the browser result reaches
        // Recording.
        cloudAuth.registerBrowserCallback(activity, new Recording());

        cloudAuth.onBrowserLogon(activity);
        assertEquals("authorized", awaitOutcome());
        assertTrue(cloudAuth.isSessionAuthenticated());

        cloudAuth.signOut(activity);
        assertEquals("signed out", awaitOutcome());
        assertFalse(cloudAuth.isSessionAuthenticated());
    }

    @Test
    public void nativeSignInOfTheStaffUserIsAuthorizedAndAWrongPasswordIsAnError() throws Exception {
        cloudAuth.onNativeLogon(RuntimeEnvironment.getApplication(), STAFF, "Demo-Pass-1", new Recording());
        assertEquals("authorized", awaitOutcome());
        assertTrue(cloudAuth.isSessionAuthenticated());

        // Clearing first means the false check after the wrong password shows that no session was
        // made, rather than an old one remaining.
        cloudAuth.clearSession();
        cloudAuth.onNativeLogon(RuntimeEnvironment.getApplication(), STAFF, "wrong", new Recording());
        assertEquals("error", awaitOutcome());
        assertFalse(cloudAuth.isSessionAuthenticated());
    }

    private void logon(String password) throws InterruptedException {
        // Success records "ok" and failure records "failed", for awaitOutcome.
        handler.logon(null, STAFF, password, new OnHandlerCompletion<Void, String>() {
            @Override
            public void onSuccess(Void result) {
                outcome.set("ok");
            }

            @Override
            public void onFailure(String error) {
                outcome.set("failed");
            }
        });
    }

    @Test
    public void loginThroughTheHandlerValidatesTheTokensIntoAServicesSessionAndLogoutEndsIt() throws Exception {
        logon("Demo-Pass-1");
        assertEquals("ok", awaitOutcome());
        // A successful login leaves a session id in the static store of CCCAPIAuthClientService.
        assertNotNull(CCCAPIAuthClientService.getSsid());
        assertTrue(cloudAuth.isSessionAuthenticated());

        handler.logout(null);
        // Checked right after logout with no wait, so logout must clear the id before it returns.
        assertNull(CCCAPIAuthClientService.getSsid());
        assertFalse(cloudAuth.isSessionAuthenticated());

        logon("wrong");
        assertEquals("failed", awaitOutcome());
        // A refused password leaves no session id behind.
        assertNull(CCCAPIAuthClientService.getSsid());
    }
}
