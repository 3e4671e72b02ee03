/*
 * Forwards analytics events from the SDK's analytics event bus to Firebase Analytics. onCreate
 * registers the service on the bus and gets the FirebaseAnalytics instance, and onDestroy
 * unregisters it. Events come in through onEventAsync and are routed by logAnalyticsEvent to
 * either a user property or a logged event. The instance is held in a static field, so the static
 * setUserProperty, used by CccBrandAnalyticsHandler, only works after onCreate has run.
 */
package com.belremex.quickest;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.AsyncEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsService extends Service
{
    private static final String TAG = "AnalyticsService";

    /**
     * Static so the static setUserProperty can reach it; it stays null until onCreate assigns it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate() called");
        // Registering here means events arrive only while the service exists; onDestroy removes
        // the registration so a destroyed instance gets no more calls.
        CommonEventBus.analyticsEventBus.register(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // we don't need an IBinder
        return null;
    }

    @Override
    public void onDestroy()
    {
        CommonEventBus.analyticsEventBus.unregister(this);
    }

    public void onEventAsync(AsyncEvent event)
    {
        // Only ANALYTICS_EVENT is handled, and its cast to AnalyticsEvent relies on that type; any
        // other event type is ignored.
        switch (event.getType())
        {
            case ANALYTICS_EVENT:
                logAnalyticsEvent((AnalyticsEvent) event);
                break;
        }
    }

    private void logAnalyticsEvent(AnalyticsEvent event)
    {

        Log.d(TAG, "logAnalyticsEvent() called with: event = [" + event + "]");

        String name = event.getFirebaseEventName();
        String content = event.getContent();

        // The name "WorkFlowStatus" becomes a user property with the content as its value, empty
        // content logs a bare event, and any other content must parse as milliseconds, so "2500"
        // is logged as 2.5 under the DURATION key.
        if(name.equals("WorkFlowStatus"))
        {
            mFirebaseAnalytics.setUserProperty(name, content);
        }
        else if (content.equals(""))
        {
            mFirebaseAnalytics.logEvent(name, null);
        }
        else
        {
            final Bundle bundle = new Bundle();
            bundle.putDouble(AnalyticsEventType.DURATION.getDesc(), Double.parseDouble(content) / 1000);
            mFirebaseAnalytics.logEvent(name, bundle);
        }
    }

    /**
     * Needs the static instance set by onCreate, so the service must have been created first.
     */
    public static void setUserProperty(String name, String value)
    {
        mFirebaseAnalytics.setUserProperty(name, value);
    }
}
