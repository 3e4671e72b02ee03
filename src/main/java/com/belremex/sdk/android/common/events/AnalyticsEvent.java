package com.belremex.sdk.android.common.events;

/**
 * An analytics event: its name, and a content that is either empty or a duration in milliseconds.
 */
public class AnalyticsEvent implements AsyncEvent {
    private final String firebaseEventName;
    private final String content;

    public AnalyticsEvent(String firebaseEventName, String content) {
        this.firebaseEventName = firebaseEventName;
        this.content = content;
    }

    @Override
    public EventType getType() {
        return EventType.ANALYTICS_EVENT;
    }

    public String getFirebaseEventName() {
        return firebaseEventName;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return firebaseEventName + "=" + content;
    }
}
