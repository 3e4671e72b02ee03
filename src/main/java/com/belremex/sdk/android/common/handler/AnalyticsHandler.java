package com.belremex.sdk.android.common.handler;

import android.app.Service;

/**
 * Names the service that logs the analytics events, and sets user properties through it.
 */
public interface AnalyticsHandler {
    Class<? extends Service> getService();

    void setUserProperty(String name, String userProperty);
}
