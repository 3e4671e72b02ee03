/*
 * Drives the VIN decode handlers against a local server after a logon, checking what their
 * callbacks return. decodeNew turns the asynchronous callback of DefaultCCCAPIVinDecodeHandlerNew
 * into a blocking call: the callback stores [matches, message] in an AtomicReference, and the test
 * polls it with ServerTestSupport.await. The tests cover a known VIN, the same VIN with its last
 * digit changed, and a server URL with no server behind it, then run StpVinDecodeHandler on the
 * known VIN.
 */
package com.belremex.sdk.android.vindecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belremex.localserver.LocalServer;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.PotentialVehicleMatchesNew;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The VIN decode handlers against the local server, after a claim logon.
 */
@RunWith(RobolectricTestRunner.class)
public class VinDecodeHandlersTest {

    /**
     * The VIN the server knows; anInvalidVinGivesNoMatchesAndAMessage changes only its last digit,
     * from 2 to 3.
     */
    private static final String VIN = "1HGCM82633A004352";

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void logOn() throws Exception {
        server = ServerTestSupport.start();
        ServerTestSupport.signIn(done -> new CCCAPIAuthClientService(ENVFactory.getInstance(context).getSHARED_ENV()).onLogon("QE1001", "Rivera", done));
    }

    @After
    public void stopServer() {
        // The field is null when aStoppedServerGivesTheRetryMessage has already stopped the server
        // itself, so tearDown does not stop it a second time.
        if (server != null) {
            ServerTestSupport.stop(server);
        }
    }

    /** Decodes with the v2 handler; the answer is [matches, message]. */
    private Object[] decodeNew(String vin) throws Exception {
        // The reference gives the callback a place the test thread can read; null means no answer
        // has arrived yet.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        new DefaultCCCAPIVinDecodeHandlerNew(context).decodeNew(vin, false,
                (matches, message) -> answer.set(new Object[]{matches, message}), true);
        // Returns only once the callback has stored its pair, whatever the outcome.
        ServerTestSupport.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void aValidVinGivesTheServersVehicles() throws Exception {
        Object[] answer = decodeNew(VIN);
        PotentialVehicleMatchesNew matches = (PotentialVehicleMatchesNew) answer[0];
        // A successful decode comes with a null message.
        assertNull(answer[1]);
        assertTrue(matches.getInfos().size() >= 1);
        // The first match must carry the make, year and VIN the server returns for this VIN.
        assertEquals("Honda", matches.getInfos().get(0).getMakeName());
        assertEquals("2003", matches.getInfos().get(0).getYear());
        assertEquals(VIN, matches.getInfos().get(0).getVin());
    }

    @Test
    public void anInvalidVinGivesNoMatchesAndAMessage() throws Exception {
        Object[] answer = decodeNew("1HGCM82633A004353");
        // Without matches, the first slot is null and the message names the VIN that was asked
        // for.
        assertNull(answer[0]);
        assertEquals("No vehicle found for VIN 1HGCM82633A004353", ((MessageAndTitle) answer[1]).getMessage());
    }

    @Test
    public void aStoppedServerGivesTheRetryMessage() throws Exception {
        ServerTestSupport.stop(server);
        // Cleared so that stopServer skips this server.
        server = null;
        // Points the REST service at a loopback port with no server in this test, so the request
        // fails; the finally block clears the property so later tests use the default URL again.
        System.setProperty(com.belremex.sdk.android.services.rest.service.RESTService.SERVER_URL_PROPERTY,
                "http://127.0.0.1:1");
        try {
            Object[] answer = decodeNew(VIN);
            assertNull(answer[0]);
            // A failed request gives the generic "error" message and no matches.
            assertEquals("error", ((MessageAndTitle) answer[1]).getMessage());
        } finally {
            System.clearProperty(com.belremex.sdk.android.services.rest.service.RESTService.SERVER_URL_PROPERTY);
        }
    }

    @Test
    public void stpDecodeGivesTheServersVehicles() throws Exception {
        AtomicReference<PotentialVehicleMatches> answer = new AtomicReference<>();
        // This handler returns PotentialVehicleMatches, whose make is read through getMakeDesc;
        // the message is ignored and only the matches are stored.
        new StpVinDecodeHandler(context).decode(VIN, (matches, message) -> answer.set(matches));
        ServerTestSupport.await(() -> answer.get() != null);
        assertTrue(answer.get().getInfos().size() >= 1);
        assertEquals("Honda", answer.get().getInfos().get(0).getMakeDesc());
        assertEquals(VIN, answer.get().getInfos().get(0).getVin());
    }
}
