package com.belremex.sdk.android.common.events;

/**
 * An event on one of the CommonEventBus buses. EventBus delivers it to the subscriber method whose
 * parameter type it matches: onEventMainThread(MainThreadEvent), onEventAsync(AsyncEvent),
 * onEventBackgroundThread(BackgroundThreadEvent), onEvent(Event). The camera constants come from
 * CameraEvent.
 */
public interface Event extends CameraEvent {
    EventType getType();
}
