package net.midanex.sdk.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers posted objects on the thread of its {@link Looper} to the {@link Event} methods of the
 * registered subscribers whose parameter type the object has.
 */
public class EventBus {

    private final Handler handler;
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public EventBus(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Queues the event; it reaches the subscribers registered when it is delivered.
     */
    public void post(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object subscriber : subscribers) {
                    deliver(subscriber, event);
                }
            }
        });
    }

    private static void deliver(Object subscriber, Object event) {
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.isAnnotationPresent(Event.class) && types.length == 1 && types[0].isInstance(event)) {
                try {
                    // the subscriber's class may be private or anonymous
                    method.setAccessible(true);
                    method.invoke(subscriber, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
