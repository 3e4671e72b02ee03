package com.belremex.qebase;

import android.app.Application;

/**
 * The application base: registers the service handlers the SDK reads, once, when the process starts.
 * Brand applications extend it and override {@link #setServiceHandlers()} to add or replace handlers.
 */
public class QuickEstimateApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        setServiceHandlers();
    }

    /**
     * Registers the handlers the SDK reads and nothing else sets. Subclasses call super first.
     */
    public void setServiceHandlers() {
    }
}
