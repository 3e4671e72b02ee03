/*
 * Stand-in for the video-call SDK's entry point (com.sightcall.universal.Universal), which no
 * registry serves and whose remote session can't be had here. start(url) plays a call that
 * connects and ends at once: Step.StateEvent ACTIVE, then Scenario.StatusEvent ACTIVE and ENDED;
 * a URL that is not http(s) gives Step.StateEvent FAILURE. Events reach the registered objects'
 * methods marked with net.midanex.sdk.event.Event, on the main thread. A fuller stand-in posting
 * through net.midanex's EventBus is on the stubs branch; it replaces this one once net.midanex is in.
 */
package com.sightcall.universal;

import android.os.Handler;
import android.os.Looper;

import com.sightcall.universal.scenario.Scenario;
import com.sightcall.universal.scenario.Step;

import net.midanex.sdk.event.Event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class Universal {
    private static final List<Object> subscribers = new ArrayList<>();

    private Universal() {
    }

    public static synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public static synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public static void start(String url) {
        Handler main = new Handler(Looper.getMainLooper());
        if (url == null || !(url.startsWith("https://") || url.startsWith("http://"))) {
            post(main, new Step.StateEvent(Step.State.FAILURE));
            return;
        }
        post(main, new Step.StateEvent(Step.State.ACTIVE));
        post(main, new Scenario.StatusEvent(Scenario.Status.ACTIVE));
        post(main, new Scenario.StatusEvent(Scenario.Status.ENDED));
    }

    private static void post(Handler main, final Object event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<Object> targets;
                synchronized (Universal.class) {
                    targets = new ArrayList<>(subscribers);
                }
                for (Object target : targets) {
                    deliver(target, event);
                }
            }
        });
    }

    private static void deliver(Object target, Object event) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(Event.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(target, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
