package com.belremex.sdk.android.uivideochat.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.belremex.sdk.android.common.config.VideoChatConfigurator;
import com.belremex.sdk.android.common.config.VideoChatHandler;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.persistence.KeyValuePersistenceService;
import com.belremex.sdk.android.uivideochat.R;
import com.belremex.qebase.appconfig.AppState;

/**
 * Static helpers for permissions, location, the status bar, and deep link values kept in the app's
 * private shared preferences.
 */
public class Utility
{
    public static Typeface mBoldFontTypeface;
    public static Typeface mRegularFontTypeface;

    /** Returns if the device runs API level 21 or above */
    public static boolean isMarshMallowAndAbove ()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Returns if the camera permission is granted */
    public static boolean isCameraPermissionEnabled ( Context con )
    {
        // These checks only report the current grant state; they never request a permission.
        if (ContextCompat.checkSelfPermission( con, Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /** Returns if the Microphone permission is granted */
    public static boolean isMicrophonePermissionEnabled ( Context con )
    {
        if (ContextCompat.checkSelfPermission( con, Manifest.permission.RECORD_AUDIO ) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /** Returns if the Location permission is granted */
    public static boolean isLocationPermissionEnabled ( Context con )
    {
        if (ContextCompat.checkSelfPermission( con, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /** Set the status bar color */
    public static void setStatusBarColor ( Activity con )
    {
        // Status bar coloring exists only from API 21. On older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = con.getWindow();
            // Translucent status must be cleared and system bar backgrounds drawn, or
            // setStatusBarColor has no visible effect.
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( con.getResources().getColor( R.color.statusbar_color ) );
        }
    }

    /** get the Saved Video Chat PIN Number */
    public static String getSavedDeepLinkVideoChatPin ( Context context )
    {
        // Returns null when no PIN has been saved.
        return getPreferenceKeyString( context, "sp_deep_link_pin", null );
    }

    /** Returns if the GPS is already enabled or not. */
    public static boolean isGPSEnabled ( final Context con )
    {
        final LocationManager manager = (LocationManager) con.getSystemService( Context.LOCATION_SERVICE );
        return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    /** Returns if the NETWORK_PROVIDER is already enabled or not. */
    public static boolean isNetworkLocationProviderEnabled ( final Context con )
    {
        final LocationManager manager = (LocationManager) con.getSystemService( Context.LOCATION_SERVICE );
        return manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }

    /** Returns if at least one of the Network Provider and GPS locations is enabled */
    public static boolean isLocationEnabled ( Context con )
    {
        boolean isDeviceHaveGps = true;
        // Location counts as enabled when either provider is on. The result is false only when
        // both the network and GPS providers are off.
        if (!isNetworkLocationProviderEnabled( con ) && !isGPSEnabled( con ))
        {
            isDeviceHaveGps = false;
        }

        return isDeviceHaveGps;
    }

    /** Show the dialog with no gps message */
    public static void deviceNotSupportedMessageGps ( final Context con )
    {

        // con must be an Activity context, because a dialog cannot be shown from an application
        // context. The neutral button only dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder( con ).create();
        alertDialog.setTitle( con.getResources().getString( R.string.no_gps_title ) );
        alertDialog.setMessage( con.getResources().getString( R.string.no_gps_message ) );

        alertDialog.setButton( DialogInterface.BUTTON_NEUTRAL, con.getResources().getString( R.string.no_gps_neutral ), new DialogInterface.OnClickListener()
        {
            public void onClick ( DialogInterface dialog, int which )
            {
                dialog.dismiss();
            }
        } );

        alertDialog.show();
    }

    /** To save value into share preference */
    public static void saveDeepLinkValues ( final Context con, final String claim, final String lastname, final String agent, final String insurance, final String video, final String pin, final String company )
    {
        // On Android's SharedPreferences, passing null to putString removes that key. apply()
        // updates the in-memory values at once and writes to disk in the background.
        SharedPreferences.Editor editor = getPreferenceEditor( con );
        editor.putString( "sp_deep_link_claim", claim );
        editor.putString( "sp_deep_link_lastname", lastname );
        editor.putString( "sp_deep_link_agent", agent );
        editor.putString( "sp_deep_link_ins_co", insurance );
        editor.putString( "sp_deep_link_video", video );
        editor.putString( "sp_deep_link_pin", pin );
        editor.putString( "sp_deep_link_company", company );
        editor.apply();
    }

    /** Opens the video chat screen of the registered handler when a video chat invitation is saved; returns whether it did */
    public static boolean startSavedVideoChat ( Activity activity )
    {
        VideoChatHandler handler = VideoChatConfigurator.getVideoChatHandler();
        if (handler == null || getSavedDeepLinkVideoChatUrl( activity ) == null)
            return false;
        activity.startActivity( new Intent( activity, handler.getVideoChatActivity().getClass() ) );
        return true;
    }

    /** To remove the value from share preference */
    public static void clearDeepLinkValues ( final Context con )
    {
        // Removes the same keys that saveDeepLinkValues writes.
        SharedPreferences.Editor editor = getPreferenceEditor( con );
        editor.remove( "sp_deep_link_claim" );
        editor.remove( "sp_deep_link_lastname" );
        editor.remove( "sp_deep_link_agent" );
        editor.remove( "sp_deep_link_ins_co" );
        editor.remove( "sp_deep_link_video" );
        editor.remove( "sp_deep_link_pin" );
        editor.remove( "sp_deep_link_company" );
        editor.apply();
    }


    /** Returns the editor instance so that we can have set the value into key */
    public static SharedPreferences.Editor getPreferenceEditor ( Context context )
    {
        // Every helper goes through getAppSharedPrefKey, so all values share the file named by
        // R.string.shared_pref_key. Renaming that resource leaves stored values behind.
        return getAppSharedPrefKey( context, Context.MODE_PRIVATE ).edit();
    }

    /** Returns boolean value */
    public static boolean getPreferenceKeyBoolean ( Context context, String key, boolean defaultBool )
    {
        return getAppSharedPrefKey( context, Context.MODE_PRIVATE ).getBoolean( key, defaultBool );
    }

    /** Returns the string value from the sharedPreference */
    public static String getPreferenceKeyString ( Context context, String key, String defaultStringValue )
    {
        return getAppSharedPrefKey( context, Context.MODE_PRIVATE ).getString( key, defaultStringValue );
    }

    /** Return SharedPreference object */
    public static SharedPreferences getAppSharedPrefKey ( Context context, int mode )
    {
        return context.getSharedPreferences( context.getString( R.string.shared_pref_key ), mode );
    }

    /** Get the saved claim */
    public static String getSavedDeepLinkClaim ( Context context )
    {
        return getPreferenceKeyString( context, "sp_deep_link_claim", null );
    }

    /** Get the saved last name */
    public static String getSavedDeepLinkLastName ( Context context )
    {
        return getPreferenceKeyString( context, "sp_deep_link_lastname", null );
    }

    /** Get the saved agent */
    public static String getSavedDeepLinkAgent ( Context context )
    {
        return getPreferenceKeyString( context, "sp_deep_link_agent", null );
    }

    /** Get the saved insuranceCompany name */
    public static String getSavedDeepLinkInsuranceCompany ( Context context )
    {
        return getPreferenceKeyString( context, "sp_deep_link_ins_co", null );
    }


    /** Get the saved videoChat URL */
    public static String getSavedDeepLinkVideoChatUrl ( Context context )
    {
        return getPreferenceKeyString( context, "sp_deep_link_video", null );
    }

    /** Get the saved company code */
    public static String getSavedDeepLinkCompany ( Context context )
    {
        return getPreferenceKeyString( context, "sp_deep_link_company", null );
    }

    /** this will clear the deeplink values and persisted claim info */
    public static void clearVideoChatSession ( Context context )
    {
        // Deep link values are cleared first, so they are removed even if the persistence service
        // fails. Any exception is swallowed; if deleting CLAIM_REF_ID throws, LAST_NAME stays.
        Utility.clearDeepLinkValues(context);
        try
        {
            KeyValuePersistenceService kv =  DataService.getInstance( context ).getPersistenceService();
            kv.delete( AppState.CLAIM_REF_ID );
            kv.delete( AppState.LAST_NAME );
        }
        catch(Exception ex)
        {

        }
    }
}
