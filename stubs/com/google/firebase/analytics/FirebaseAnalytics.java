/*
 * Stand-in for Google's Firebase Analytics client (com.google.firebase:firebase-analytics), which no
 * registry here serves: it sends nothing anywhere, it only records what the app gives it, so a run
 * can show what would have been logged.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> eventNames = new ArrayList<>();
    private final List<Bundle> eventParameters = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle parameters) {
        eventNames.add(name);
        eventParameters.add(parameters);
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /** The names of the events logged so far, in order. */
    public synchronized List<String> getEventNames() {
        return new ArrayList<>(eventNames);
    }

    /** The parameters of the events logged so far (null where none were given). */
    public synchronized List<Bundle> getEventParameters() {
        return new ArrayList<>(eventParameters);
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }
}
