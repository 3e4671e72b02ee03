/*
 * Plugs this app's analytics into the SDK by naming AnalyticsService as the service to run and
 * passing user properties to its static setter.
 */
package com.belremex.quickest;

import android.app.Service;

import com.belremex.sdk.android.common.handler.AnalyticsHandler;

public class CccBrandAnalyticsHandler implements AnalyticsHandler
{
    @Override
    public Class<? extends Service> getService()
    {
        return AnalyticsService.class;
    }

    @Override
    public void setUserProperty(String name, String userProperty)
    {
        AnalyticsService.setUserProperty(name, userProperty);
    }
}
