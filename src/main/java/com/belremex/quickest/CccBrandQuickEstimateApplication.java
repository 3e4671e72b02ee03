/*
 * Sets up the app's handlers for video chat, analytics and, when a resource flag allows it, cloud
 * authentication. It also picks the review controller, using the two-pass high-resolution
 * controller when the config lookup enables high-resolution photo capture.
 */
package com.belremex.quickest;

import com.belremex.qebase.QuickEstimateApplication;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.review.ReviewController;
import com.belremex.sdk.android.auth.CloudAuthHandler;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.config.VideoChatConfigurator;
import com.belremex.sdk.android.uivideochat.handler.VideoChatHandler;

public class CccBrandQuickEstimateApplication extends QuickEstimateApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void setServiceHandlers()
    {
        // The inherited handlers are set first, and the handlers below are set after them.
        super.setServiceHandlers();
        VideoChatConfigurator.setVideoChatHandler(new VideoChatHandler());
        SDKConfigurator.setAnalyticsHandler(new CccBrandAnalyticsHandler());
        // The cloud auth handler is set only when the boolean resource cloud_auth_enabled is true;
        // otherwise this method sets no auth handler.
        if (getResources().getBoolean(R.bool.cloud_auth_enabled)) {
            SDKConfigurator.setAuthHandler(new CloudAuthHandler(this));
        }
    }

    /** The claim's high-resolution flag sends the photos in two passes (small copies first). */
    @Override
    public ReviewController getReviewController()
    {
        // Asked on each call, so the choice follows the current config value.
        if (ConfigLookup.highResolutionPhotoCaptureEnabled(this)) {
            return new HighResReviewController(this);
        }
        return super.getReviewController();
    }
}
