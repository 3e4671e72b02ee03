/*
 * Supplies one process-wide engagement callback for the Gainsight PX SDK, built lazily under a
 * class lock from the application context. The first build also sets AppState.GAINSIGHT_ACTIVE to
 * true, and the callback accepts every engagement by returning true.
 */
package com.belremex.qebase.gainsight;

import android.content.Context;

import com.belremex.qebase.appconfig.AppState;
import com.gainsight.px.mobile.EngagementMetaData;
import com.gainsight.px.mobile.GainsightPX;

public class GlobalEngagementCallback implements  GainsightPX.EngagementCallback {
    private static GainsightPX.EngagementCallback instance;
    private final Context context;
    private GlobalEngagementCallback(Context context){
        this.context = context;
    }
    public static GainsightPX.EngagementCallback instance(Context context){
        if(instance == null){
            synchronized(GlobalEngagementCallback.class){
                if(instance == null){
                    // The application context is stored so that the static instance does not hold
                    // on to an activity.
                    instance = new GlobalEngagementCallback(context.getApplicationContext());
                    AppState.GAINSIGHT_ACTIVE = true;
                }
            }
        }
        return instance;
    }
    @Override
    public boolean onCallback(EngagementMetaData engagementMetaData) {
        return true;
    }
}
