/*
 * Checks that the camera-preview bus delivers each event by its type to the subscriber's methods.
 * Screen registers on the bus, four events are posted, and the test checks what each handler list
 * received. One of the events goes through AnalyticsUtility, which posts to another bus.
 * Main-thread deliveries run when the main looper is idled. Async ones run on another thread, so
 * the test polls up to 100 times at 20 ms, about 2 s, for the async list to fill.
 */
package com.belremex.sdk.android.common.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belremex.sdk.android.common.util.AnalyticsUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The buses hand each event to the subscriber method of its kind: camera events to the main-thread
 * handlers, analytics events to the async ones, and each bus only to its own subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRoutingTest {

    public static class Screen {
        final List<EventType> onMainThread = new ArrayList<>();
        final List<EventType> async = new ArrayList<>();

        public void onEventMainThread(MainThreadEvent event) {
            onMainThread.add(event.getType());
        }

        public void onEventAsync(AsyncEvent event) {
            // The async handler runs off the test thread, so writes and the test's reads share
            // this lock.
            synchronized (async) {
                async.add(event.getType());
            }
        }
    }

    @Test
    public void eachEventReachesTheHandlerOfItsKindOnItsBus() throws Exception {
        Screen camera = new Screen();
        CommonEventBus.cameraPreviewEventsBus.register(camera);
        try {
            CommonEventBus.cameraPreviewEventsBus.post(Event.RETAKE_PICTURE_EVENT);
            // An analytics event posted on this bus must reach onEventAsync.
            CommonEventBus.cameraPreviewEventsBus.post(new AnalyticsEvent("RETAKE", ""));
            // Posted through the utility to a different bus; an async count of one shows it never
            // reaches this subscriber.
            AnalyticsUtility.postEvent("ON_ANOTHER_BUS", "");
            // The counts of one below show that this event reaches neither handler list.
            CommonEventBus.cameraPreviewEventsBus.post(new DataUpdateEvent());
            shadowOf(Looper.getMainLooper()).idle();
            // The loop stops early as soon as the async list is non-empty, so a quick delivery
            // costs no more than one sleep.
            for (int i = 0; i < 100 && camera.async.isEmpty(); i++) {
                Thread.sleep(20);
            }

            assertEquals(1, camera.onMainThread.size());
            assertEquals(EventType.RETAKE_PICTURE, camera.onMainThread.get(0));
            synchronized (camera.async) {
                assertEquals(1, camera.async.size());
                assertTrue(camera.async.contains(EventType.ANALYTICS_EVENT));
            }
        } finally {
            // The bus is static, so the subscriber is unregistered even when an assertion fails,
            // or later tests would keep delivering to it.
            CommonEventBus.cameraPreviewEventsBus.unregister(camera);
        }
    }
}
