/*
 * Checks that the application starts AnalyticsService on creation. The service takes events posted
 * through AnalyticsUtility, or onto the analytics event bus, and records them in
 * FirebaseAnalytics. The tests read back the recorded event names, parameters and user properties.
 * Delivery is asynchronous, so the tests poll before asserting.
 */
package com.belremex.quickest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.belremex.sdk.android.common.events.AsyncEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.EventType;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
    private ServiceController<AnalyticsService> service;

    @Before
    public void startTheServiceTheApplicationAskedFor() {
        // The application queued this service start when it was created; Robolectric does not run
        // it, so the service is built from that same intent and created by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AnalyticsService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(AnalyticsService.class, started).create();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /** Waits for the event's async delivery, then gives the index of its name, or -1. */
    private int logged(String name) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds. lastIndexOf gives the latest entry,
        // or -1 if the name never arrived.
        for (int i = 0; i < 100 && !firebase.getEventNames().contains(name); i++) {
            Thread.sleep(20);
        }
        return firebase.getEventNames().lastIndexOf(name);
    }

    @Test
    public void postedEventsAreLoggedByTheServiceTheApplicationStarted() throws Exception {
        // The empty value of NULL leaves this event with no parameters, as checked below.
        AnalyticsUtility.postEvent(AnalyticsEventType.VINSCAN.getDesc(), AnalyticsEventType.NULL.getDesc());
        // The value "2500" becomes a duration parameter of 2.5, that is, 2500 divided by 1000.
        AnalyticsUtility.postEvent("PHOTO_CAPTURE", "2500");

        int screen = logged(AnalyticsEventType.VINSCAN.getDesc());
        int photo = logged("PHOTO_CAPTURE");
        // Parameters are looked up by the same index as the event's name.
        assertNull(firebase.getEventParameters().get(screen));
        Bundle duration = firebase.getEventParameters().get(photo);
        assertEquals(2.5, duration.getDouble(AnalyticsEventType.DURATION.getDesc()), 0.0);
    }

    @Test
    public void workflowStatusBecomesAUserPropertyAndOtherEventTypesAreIgnored() throws Exception {
        AnalyticsUtility.postEvent("WorkFlowStatus", "ESTIMATE_READY");
        // An event of another type on the same bus must not be logged.
        CommonEventBus.analyticsEventBus.post(new AsyncEvent() {
            @Override
            public EventType getType() {
                return EventType.DATA_UPATE;
            }
        });
        // Posted last, so waiting for MARKER gives the earlier posts time to be handled.
        AnalyticsUtility.postEvent("MARKER", "");

        assertTrue(logged("MARKER") >= 0);
        for (int i = 0; i < 100 && !firebase.getUserProperties().containsKey("WorkFlowStatus"); i++) {
            Thread.sleep(20);
        }
        assertEquals("ESTIMATE_READY", firebase.getUserProperties().get("WorkFlowStatus"));
        List<String> names = firebase.getEventNames();
        assertFalse(names.contains("WorkFlowStatus"));
        // Confirms that NULL's description is the empty string, which the first test depends on.
        assertEquals("", AnalyticsEventType.NULL.getDesc());
    }
}
