/*
 * Runs the REST layer against a local server in the same process: claim logon, environment
 * selection with URL building, and how an expired session and an unreachable server are reported.
 * Each test starts a fresh server through ServerTestSupport, which puts the server's base URL in
 * the system property RESTService reads. Each test also clears the static session id so no test
 * inherits a sign-in. Callbacks are delivered on the main looper, so each asynchronous check
 * stores its result in an AtomicReference and polls it with ServerTestSupport.await, which idles
 * that looper between polls.
 */
package com.belremex.sdk.android.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belremex.localserver.LocalServer;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.context.HSP_ENV;
import com.belremex.sdk.android.services.rest.context.HspENVFactory;
import com.belremex.sdk.android.services.rest.request.VehicleServiceRequestNew;
import com.belremex.sdk.android.services.rest.response.VinDecodeResponseDataCenterNew;
import com.belremex.sdk.android.vindecode.CCCAPIVinDecodeClientServiceNew;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Robolectric supplies the Application that ENVFactory, HspENVFactory and the SDK's string
 * resources are built from.
 */
@RunWith(RobolectricTestRunner.class)
public class RESTServiceTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // start(0) binds a free loopback port, so tests never depend on a fixed port being
        // available.
        server = ServerTestSupport.start();
        // The session id is static, so a sign-in from an earlier test would otherwise still be in
        // place.
        CCCAPIAuthClientService.setSSID(null);
    }

    @After
    public void tearDown() {
        // Also clears the URL property, so later code falls back to its configured server.
        ServerTestSupport.stop(server);
    }

    /**
     * Goes through the factory singleton each time, so it returns whichever environment is
     * selected at that moment.
     */
    private ENV env() {
        return ENVFactory.getInstance(RuntimeEnvironment.getApplication()).getSHARED_ENV();
    }

    /** Outcome of an action: null while pending, then "ok" or the failure's first error code and status. */
    private static OnCCCAPIActionCallback recording(AtomicReference<String> outcome) {
        // The failure string joins the first error code, or "none" when the response carries no
        // error, with the status code, e.g. "AUTH-100 401".
        return new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                outcome.set((error != null && error.firstErrorIsNotNull() ? error.getFirstError().getCode() : "none") + " " + statusCode);
            }
        };
    }

    @Test
    public void logonWithAKnownClaimSetsTheSessionAndAWrongNameGetsTheServersError() throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        // The first claim and name pair is expected to succeed and to store a session id in the
        // static state.
        new CCCAPIAuthClientService(env()).onLogon("QE1001", "Rivera", recording(outcome));
        ServerTestSupport.await(() -> outcome.get() != null);
        assertEquals("ok", outcome.get());
        assertTrue(CCCAPIAuthClientService.isAuthenticated());

        // Both resets are needed: the old session would mask the second logon's effect, and a
        // non-null outcome would end await at once.
        CCCAPIAuthClientService.setSSID(null);
        outcome.set(null);
        new CCCAPIAuthClientService(env()).onLogon("QE1001", "Smith", recording(outcome));
        ServerTestSupport.await(() -> outcome.get() != null);
        assertEquals("AUTH-100 401", outcome.get());
        // A rejected logon must leave no session behind.
        assertNull(CCCAPIAuthClientService.getSsid());
    }

    @Test
    public void theSelectedEnvironmentBuildsTheClientsUrls() {
        ENVFactory factory = ENVFactory.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("QA", factory.getSHARED_ENV().getENV_NAME());
        // resetCurrentEnv accepts an id built by ENV.asID and returns true only when it switched
        // to a known environment.
        assertTrue(factory.resetCurrentEnv(ENV.asID("PROD", "cccapi")));
        assertEquals("PROD", factory.getSHARED_ENV().getENV_NAME());
        assertTrue(factory.getSHARED_ENV().getURL(com.belremex.sdk.android.auth.R.string.deployed_app_context_auth,
                com.belremex.sdk.android.auth.R.string.dc_uri_logon).endsWith("/auth/v1/logon/claim"));
        // An unknown id returns false and leaves PROD selected.
        assertTrue(!factory.resetCurrentEnv("nowhere@cccapi"));
        assertEquals("PROD", factory.getSHARED_ENV().getENV_NAME());
        // Puts QA back in the shared factory, the environment the other tests get from env().
        factory.resetCurrentEnv(ENV.asID("QA", "cccapi"));

        HspENVFactory hsp = HspENVFactory.getInstance(RuntimeEnvironment.getApplication());
        // The HSP factory keeps its own selection, CT by default, and its endpoint ends with that
        // value.
        assertEquals(HSP_ENV.CT, hsp.getCURRENT_ENV());
        assertTrue(hsp.getEndpoint().endsWith("/" + HSP_ENV.CT.getValue()));
    }

    @Test
    public void anExpiredSessionAndATransportErrorReachOnFailure() throws Exception {
        // A session id the server is expected to reject, so the call is sent and answered with
        // AUTH-200 and 401.
        CCCAPIAuthClientService.setSSID("expired");
        AtomicReference<String> outcome = new AtomicReference<>();
        VehicleServiceRequestNew request = new VehicleServiceRequestNew();
        request.setVin("1HGCM82633A004352");
        // The same callback is reused for both calls; getSuccessTypeReference tells Jackson the
        // generic type to read a success body into.
        BaseCCCAPIRequestCallback<VinDecodeResponseDataCenterNew> callback = new BaseCCCAPIRequestCallback<VinDecodeResponseDataCenterNew>() {
            @Override
            public TypeReference<VinDecodeResponseDataCenterNew> getSuccessTypeReference() {
                return new TypeReference<VinDecodeResponseDataCenterNew>() {};
            }

            @Override
            public void onSuccess(VinDecodeResponseDataCenterNew result) {
                outcome.set("ok " + result.getVehicles().size());
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                outcome.set((error != null && error.firstErrorIsNotNull() ? error.getFirstError().getCode() : "none") + " " + statusCode);
            }
        };
        new CCCAPIVinDecodeClientServiceNew(env()).vindecodeDataCenterNew(request, callback);
        ServerTestSupport.await(() -> outcome.get() != null);
        assertEquals("AUTH-200 401", outcome.get());

        // With the server gone the request fails in transport, so no error body arrives and the
        // status stays 0.
        server.stop();
        outcome.set(null);
        new CCCAPIVinDecodeClientServiceNew(env()).vindecodeDataCenterNew(request, callback);
        ServerTestSupport.await(() -> outcome.get() != null);
        // The fallback "none" plus status 0 is how a transport failure shows up in onFailure.
        assertEquals("none 0", outcome.get());
    }
}
