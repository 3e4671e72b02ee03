/*
 * Provides one shared Gainsight PX exception handler, built lazily under a class lock from the
 * application context. It turns each SDK-reported exception into a debug line through the
 * Gainsight logger tagged GAINSIGHT_TAG.
 */
package com.belremex.qebase.gainsight;

import android.content.Context;

import com.gainsight.px.mobile.GainsightPX;
import com.gainsight.px.mobile.User;
import com.gainsight.px.mobile.ValueMap;

public class GlobalExceptionHandler implements GainsightPX.ExceptionHandler {
    private static GainsightPX.ExceptionHandler instance;
    private Context context;
    public static final String GAINSIGHT_TAG = "GAINSIGHT_TAG";
    private GlobalExceptionHandler(Context context){
        this.context = context;
    }
    public static GainsightPX.ExceptionHandler instance (Context context){
        if(instance == null){
           synchronized(GlobalExceptionHandler.class){
               if(instance == null){
                   // Later calls return this first instance even when they pass a different
                   // context.
                   instance = new GlobalExceptionHandler(context.getApplicationContext());
               }
            }
        }
        return instance;
    }
    @Override
    public void onExceptionOccurred(String location, ValueMap valueMap , String message) {

        // Only the location and message go into the text; the valueMap argument is not logged.
        String logMessage = "Exception occurred in: "+location+", With the message: "+message;
        GainsightPX.with(context).logger(GAINSIGHT_TAG).debug(logMessage);
    }
   public static User user;
}
