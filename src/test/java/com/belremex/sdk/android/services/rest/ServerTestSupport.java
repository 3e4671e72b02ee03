package com.belremex.sdk.android.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belremex.localserver.LocalServer;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.rest.service.RESTService;

import java.util.function.BooleanSupplier;

/**
 * Starts the local server on a free loopback port and points the app at it through its setting.
 */
public final class ServerTestSupport {

    private ServerTestSupport() {
    }

    public static LocalServer start() throws Exception {
        LocalServer server = new LocalServer().start(0);
        System.setProperty(RESTService.SERVER_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static void stop(LocalServer server) {
        server.stop();
        System.clearProperty(RESTService.SERVER_URL_PROPERTY);
    }

    /** Runs the main looper until done holds, as the app's callbacks arrive there. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** A sign-in call that reports to the callback it is given. */
    public interface Logon {
        void call(OnCCCAPIActionCallback done) throws Exception;
    }

    /** Signs in through the given call and waits until it succeeds. */
    public static void signIn(Logon logon) throws Exception {
        final String[] outcome = new String[1];
        logon.call(new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                outcome[0] = "ok";
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                outcome[0] = "failed " + statusCode;
            }
        });
        await(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
    }
}
