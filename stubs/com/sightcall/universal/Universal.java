/*
 * Stand-in for the video-call "universal" package's entry point (com.sightcall.universal, a remote video session
 * that can't be had here): start(url) runs the call's scenario at once, with no server and no media. The scenario
 * turns ACTIVE, each of its steps turns ACTIVE and the scenario ENDS; a URL that names no session (not http(s) with a
 * host) fails its first step and the scenario goes back to IDLE. The events reach the @Event methods of the registered
 * objects on the main thread, through net.midanex's EventBus.
 */
package com.sightcall.universal;

import android.os.Looper;

import com.sightcall.universal.scenario.Scenario;
import com.sightcall.universal.scenario.Step;

import net.midanex.sdk.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;

public class Universal {

    /** The steps of a call: joining the session, then the call itself. */
    private static final int STEPS = 2;

    private static EventBus bus;

    private static synchronized EventBus bus() {
        if (bus == null) bus = new EventBus(Looper.getMainLooper());
        return bus;
    }

    public static void register(Object subscriber) {
        bus().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus().unregister(subscriber);
    }

    public static void start(String url) {
        EventBus events = bus();
        events.post(new Scenario.StatusEvent(Scenario.Status.ACTIVE));
        if (!isSessionUrl(url)) {
            events.post(new Step.StateEvent(Step.State.FAILURE));
            events.post(new Scenario.StatusEvent(Scenario.Status.IDLE));
            return;
        }
        for (int step = 0; step < STEPS; step++) {
            events.post(new Step.StateEvent(Step.State.ACTIVE));
        }
        events.post(new Scenario.StatusEvent(Scenario.Status.ENDED));
    }

    private static boolean isSessionUrl(String url) {
        if (url == null) return false;
        try {
            URI uri = new URI(url);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
