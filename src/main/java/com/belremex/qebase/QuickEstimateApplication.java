package com.belremex.qebase;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;

import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.appraisersearch.QeSmartAppraiserSearchHandler;
import com.belremex.qebase.review.ReviewController;
import com.belremex.qebase.userhistory.LogoutTask;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.handler.AnalyticsHandler;

/**
 * The application base: registers the service handlers the SDK reads, once, when the process starts.
 * Brand applications extend it and override {@link #setServiceHandlers()} to add or replace handlers.
 */
public class QuickEstimateApplication extends Application {

    private static final int HIGH_RES_WIDTH = 3024;
    private static final int HIGH_RES_HEIGHT = 4032;

    @Override
    public void onCreate() {
        super.onCreate();
        setServiceHandlers();
        startAnalyticsService();
    }

    /**
     * Registers the handlers the SDK reads and nothing else sets. Subclasses call super first.
     */
    public void setServiceHandlers() {
        // Signing out ends a cloud sign-in, clears the session and returns to the login screen.
        SDKConfigurator.setLogoutHandler(activity -> {
            if (SDKConfigurator.getAuthHandler() != null) {
                SDKConfigurator.getAuthHandler().logout(activity);
            }
            new LogoutTask(activity, true).execute();
        });
        SDKConfigurator.setSmartAppraiserSearchHandler(new QeSmartAppraiserSearchHandler(this));
    }

    /**
     * The controller that submits the claim's review (details, photos, videos). Brand applications
     * hand over their own, e.g. for the high-resolution two-pass upload.
     */
    public ReviewController getReviewController() {
        return new ReviewController(this);
    }

    /** Photos taken from now on are captured (and uploaded) in high resolution, or no longer. */
    public void setHighResPhotoCapture(boolean highRes) {
        SDKConfigurator.setRuntimePhotoCaptureImageResolution(highRes ? new Point(HIGH_RES_WIDTH, HIGH_RES_HEIGHT) : null);
    }

    /**
     * Starts the service of the registered AnalyticsHandler, which logs the events posted on the
     * analytics bus, when analytics is enabled.
     */
    private void startAnalyticsService() {
        AnalyticsHandler analyticsHandler = SDKConfigurator.getAnalyticsHandler();
        if (analyticsHandler != null && ConfigLookup.analyticsEnabled(this)) {
            startService(new Intent(this, analyticsHandler.getService()));
        }
    }
}
