/*
 * Holds SDK-wide settings in static fields, shared by the whole process: pluggable handler
 * implementations, cached claim and contact responses, the selected vehicle, TTL values and
 * feature flags, each read and written through plain getters and setters. It also attaches two
 * listeners bound to an Activity. One watches the GPS provider and prompts the user to open
 * location settings when GPS is switched off. The other listens for connectivity broadcasts and
 * warns when no network is connected. A shared lock and one flag per listener keep at most one of
 * each registered, and each flag clears when the registering Activity's lifecycle reports destroy.
 */
package com.belremex.sdk.android.common.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Button;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.handler.AnalyticsHandler;
import com.belremex.sdk.android.common.handler.BlurDetectionHandler;
import com.belremex.sdk.android.common.handler.BusinessEventHandler;
import com.belremex.sdk.android.common.handler.LogoutHandler;
import com.belremex.sdk.android.common.handler.RedFlagIntegrator;
import com.belremex.sdk.android.common.handler.VideoCollectionHandler;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.dto.SelectedVehicleInfoNew;

/**
 * This class is used for configuration of the SDK for an implementation.
 */
public abstract class SDKConfigurator {
    /**
     * Initial values of combinedTTL, identityTTL and sessionTTL. The string setters below store
     * whatever integer they parse, and no code here compares that result with these constants.
     */
    public static final int COMBINED_TTL_MAX = 30;
    public static final int IDENTITY_TTL_MAX = 1440;
    public static final int SESSION_TTL_MAX = 30;

    /**
     * Private class members that will be used to retrieve different SDK dependent handler objects
     */
    private static final String TAG = "SDKConfigurator";
    /**
     * Guards locationSetup and connectionListenerSetup in both the setup methods and the destroy
     * callbacks that reset them, so two concurrent calls cannot both read a flag as false and
     * register twice.
     */
    private static final Object lock = new Object();
    private static SDKLogger log = SDKLoggerFactory.getLogger();
    /**
     * Each of these handler and response fields starts out null. They are read and written without
     * the lock, and every setter simply overwrites the value, so the last write wins for all
     * callers in the process.
     */
    private static SurveyHandler surveyHandler;
    private static VinDecodeHandler vinDecodeHandler;
    private static VinDecodeHandlerNew vinDecodeHandlerNew;
    private static PredictMOIHandler predictMOIHandler;
    private static AppraiserSearchHandler appraiserSearchHandler;
    private static SmartAppraiserSearchHandler smartAppraiserSearchHandler;
    private static BusinessEventHandler businessEventHandler;
    private static BlurDetectionHandler blurDetectionHandler;
    private static ReviewEquipmentOptionsHandler equipmentOptionsHandler;
    private static SubmitEquipmentOptionHandler submitEquipmentOptionHandler;
    private static LogoutHandler logoutHandler;
    private static SalvorAssignmentsHandler salvorAssignmentsHandler;
    private static VideoCollectionHandler videoCollectionHandler;
    private static AnalyticsHandler analyticsServiceClass;
    private static AuthHandler authHandler;
    private static ContactInfoResponse contactInfoResponse;
    private static ClaimInfoResponse claimInfoResponse;
    private static PreclaimHandler preclaimHandler;
    private static SelectedVehicleInfo selectedVehicleInfo;
    private static QuickValAssignmentsHandler quickValAssignmentsHandler;
    private static SelectedVehicleInfoNew selectedVehicleInfoNew;
    private static RedFlagIntegrator redFlagIntegrator = null;
    private static ClaimContactHandler claimContactHandler;
    /**
     * Sets up a flag if the location has been established for the SDK.
     */
    private static boolean locationSetup = false;
    /**
     * Sets up a flag if the internet connectivity listener has been established for the SDK.
     */
    private static boolean connectionListenerSetup = false;
    /**
     * Flag for combined logon, identity and session create
     */
    private static boolean combinedLogon = true;

    /**
     * Flag for combined TTL
     */
    private static int combinedTTL = COMBINED_TTL_MAX;
    /**
     * Like combinedTTL, these start at their MAX constants until a setter replaces them.
     */
    private static int identityTTL = IDENTITY_TTL_MAX;
    private static int sessionTTL = SESSION_TTL_MAX;
    /**
     * Starts true, unlike video3DMode and systemLoggerFlag, which take Java's default of false.
     * runtimePhotoCaptureImageResolution stays null until it is set.
     */
    private static boolean exposureAdjust = true;
    private static boolean video3DMode;
    private static Point runtimePhotoCaptureImageResolution;
    private static boolean systemLoggerFlag;


    public static SurveyHandler getSurveyHandler() {
        return surveyHandler;
    }

    /**
     * The cached contact and claim responses are process-wide: a later set replaces the earlier
     * value, and passing null clears it.
     */
    public static ContactInfoResponse getContactInfoResponse() {
        return contactInfoResponse;
    }

    public static void setContactInfoResponse(ContactInfoResponse contactInfoResponse) {
        SDKConfigurator.contactInfoResponse = contactInfoResponse;
    }

    public static ClaimInfoResponse getClaimInfoResponse() {
        return claimInfoResponse;
    }

    public static void setClaimInfoResponse(ClaimInfoResponse claimInfoResponse) {
        SDKConfigurator.claimInfoResponse = claimInfoResponse;
    }

    public static void setSurveyHandler(SurveyHandler surveyDownloaderClass) {
        SDKConfigurator.surveyHandler = surveyDownloaderClass;
    }

    public static VinDecodeHandler getVinDecodeHandler() {
        return vinDecodeHandler;
    }

    public static void setVinDecodeHandler(VinDecodeHandler vinDecodeHandler) {
        SDKConfigurator.vinDecodeHandler = vinDecodeHandler;
    }

    public static VinDecodeHandlerNew getVinDecodeHandlerNew() {
        return vinDecodeHandlerNew;
    }

    public static void setVinDecodeHandlerNew(VinDecodeHandlerNew vinDecodeHandlerNew) {
        SDKConfigurator.vinDecodeHandlerNew = vinDecodeHandlerNew;
    }

    public static PredictMOIHandler getPredictMOIHandler() {
        return predictMOIHandler;
    }

    public static void setPredictMOIHandler(PredictMOIHandler predictMOIHandler) {
        SDKConfigurator.predictMOIHandler = predictMOIHandler;
    }

    public static AppraiserSearchHandler getAppraiserSesarchHandler() {
        return appraiserSearchHandler;
    }

    public static void setAppraiserSearchHandler(AppraiserSearchHandler appraiserSearchHandler) {
        SDKConfigurator.appraiserSearchHandler = appraiserSearchHandler;
    }

    public static SmartAppraiserSearchHandler getSmartAppraiserSearchHandler() {
        return smartAppraiserSearchHandler;
    }

    public static void setSmartAppraiserSearchHandler(SmartAppraiserSearchHandler handler) {
        SDKConfigurator.smartAppraiserSearchHandler = handler;
    }

    public static BusinessEventHandler getBusinessEventHandler() {
        return businessEventHandler;
    }

    public static void setBusinessEventHandler(BusinessEventHandler businessEventHandler) {
        SDKConfigurator.businessEventHandler = businessEventHandler;
    }

    public static BlurDetectionHandler getBlurDetectionHandler() {
        return blurDetectionHandler;
    }

    public static void setBlurDetectionHandler(BlurDetectionHandler blurDetectionHandler) {
        SDKConfigurator.blurDetectionHandler = blurDetectionHandler;
    }

    /**
     * True while a GPS listener is registered. It turns false again once the Activity that
     * registered the listener is destroyed.
     */
    public static boolean isLocationSetup() {
        return locationSetup;
    }

    /**
     * True while a connectivity receiver is registered. It is reset by the same destroy path as
     * the location flag.
     */
    public static boolean isConnectionListenerSetup() {
        return connectionListenerSetup;
    }

    public static RedFlagIntegrator getRedFlagIntegrator() {
        return redFlagIntegrator;
    }

    public static void setRedFlagIntegrator(RedFlagIntegrator redFlagIntegrator) {
        SDKConfigurator.redFlagIntegrator = redFlagIntegrator;
    }

    /**
     * Returns true only for the first call while its Activity lives; every later call returns false
     * and does nothing. Once that Activity is destroyed, the listener is released and the next call
     * sets it up again. The flag is set after setupLocationListener, so if that call throws, the
     * flag stays false and the next call tries again.
     */
    public static boolean requiresLocation(final Activity context, final OnSuccess onSuccess) {
        // The lock is held across the check, the registration and the flag write, so a second
        // caller waits here and then sees the flag already set.
        synchronized (lock) {
            if (locationSetup)
                return false;

            // requestLocationUpdates inside this call throws SecurityException when the app lacks
            // location permission, and that exception propagates to the caller.
            setupLocationListener(context, onSuccess);
            locationSetup = true;
            return true;
        }
    }

    /**
     * Registers at most one connectivity receiver at a time and returns true only when it does.
     * The receiver keeps the Activity passed on the first call, and Activities passed later are
     * ignored until that one is destroyed, which unregisters it.
     */
    public static boolean setupConnectionListener(final Activity context) {
        synchronized (lock) {
            if (connectionListenerSetup)
                return false;

            // Built anew on each successful setup. Because it is registered only for
            // CONNECTIVITY_ACTION, it runs on every connectivity change while registered.
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context1, Intent intent) {
                    // Uses the captured Activity `context`, not the context1 argument, so both the
                    // network check and the warning dialog use the Activity that registered the
                    // receiver. A dialog appears on each broadcast that finds no connected
                    // network.
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                        if (!isNetworkConnected(context))
                            displayConnectionUnavailableError(context);
                }
            };

            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registration happens before the flag is set, so an exception thrown here leaves
            // connectionListenerSetup false.
            context.registerReceiver(broadcastReceiver, intentFilter);
            releaseOnDestroy(context, new Runnable() {
                @Override
                public void run() {
                    // Unregisters the exact receiver instance registered above, which is captured
                    // by this Runnable.
                    context.unregisterReceiver(broadcastReceiver);
                    // The lock is taken again because this runs later, from the lifecycle
                    // callback, outside the synchronized block of the setup call.
                    synchronized (lock) {
                        connectionListenerSetup = false;
                    }
                }
            });
            connectionListenerSetup = true;
            return true;
        }
    }

    /**
     * Runs the release once the Activity, whose dialogs a listener shows, is destroyed, so that
     * the listener neither keeps it nor reaches it afterwards.
     */
    private static void releaseOnDestroy(Activity context, final Runnable release) {
        // An Activity that is not a LifecycleOwner gets no observer, so the release never runs and
        // the matching flag stays true for the rest of the process.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    // Called once the owner's lifecycle reaches DESTROYED; the observer is not
                    // removed from that lifecycle here.
                    release.run();
                }
            });
        }
    }

    private static void setupLocationListener(final Activity context, final OnSuccess onSuccess) {
        final LocationManager locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Registered with the location manager below, so that GPS being switched off reaches it.
        final LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location1) {

            }

            public void onProviderDisabled(String provider) {
                // Each time GPS is disabled while the listener is registered, a new prompt is
                // built and shown. onLocationChanged and the other callbacks deliberately do
                // nothing.
                SDKConfigurator.promptToTurnOnLocation(context, onSuccess);
            }

            public void onProviderEnabled(String provider) {

            }

            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };
        // Only the provider's state is wanted, so fixes are asked for at most once a minute.
        locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, locationListener);
        releaseOnDestroy(context, new Runnable() {
            @Override
            public void run() {
                // Removes the same listener instance that was registered, which stops both updates
                // and the disable callbacks.
                locationMgr.removeUpdates(locationListener);
                synchronized (lock) {
                    locationSetup = false;
                }
            }
        });
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when one
     * exists but is not connected, such as while it is still connecting.
     */
    public static boolean isNetworkConnected(Activity context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    public static void displayConnectionUnavailableError(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The empty listener still closes the dialog, because AlertDialog dismisses itself after a
        // button click.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setMessage(context.getString(R.string.internet_connection_unavailable_warning)).setTitle(R.string.connectivity_warning);
        AlertDialog dialog = builder.create();
        // The window type is set on the created dialog before show(), which is when the window is
        // attached.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // getButton gives a usable button only after the dialog is shown, so the bold styling is
        // applied in onShow rather than on the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button yesButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                yesButton.setTypeface(null, Typeface.BOLD);
            }
        });
        dialog.show();
    }

    private static void promptToTurnOnLocation(final Activity context, final OnSuccess onSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.location_error_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
                Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(gpsIntent);
                // Reports true right after launching the settings screen, before the user has
                // changed anything. It reflects the user's choice, not the GPS state.
                onSuccess.success(true);
            }
        });
        builder.setNegativeButton(R.string.location_error_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative choice reports false. Cancelling the dialog by other means, such as
                // the back button, calls neither branch.
                onSuccess.success(false);
            }
        });
        // Each "@" in the title string is replaced with the app_name string, so the title carries
        // the app's name. The message resource is used unchanged.
        builder.setMessage(R.string.location_error_message).setTitle(context.getString(R.string.location_error_title).replace("@", context.getString(R.string.app_name)));
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button yesButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                yesButton.setTypeface(null, Typeface.BOLD);
                Button noButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                noButton.setTypeface(null, Typeface.BOLD);
            }
        });
        dialog.show();
    }

    /**
     * Only the OK button reports anything, as success(true). There is no negative button, so
     * dismissing the dialog any other way leaves onSuccess uncalled.
     */
    public static void handleLogOut(final Activity context, final OnSuccess onSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSuccess.success(true);
            }
        });
        builder.setMessage(R.string.logout_message).setTitle(context.getString(R.string.logout_message_title));
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.show();
    }

    /**
     * Defaults to true until setCombinedLogon(false) is called.
     */
    public static boolean getCombinedLogon() {
        return combinedLogon;
    }

    public static void setCombinedLogon(boolean flag) {
        combinedLogon = flag;
    }

    public static int getCombinedTTL() {
        return combinedTTL;
    }

    /**
     * Integer.parseInt accepts an optional sign and decimal digits only: "45" stores 45, while "
     * 45", "" or null throws NumberFormatException and leaves the previous value in place.
     */
    public static void setCombinedTTL(String combinedTTL) {
        SDKConfigurator.combinedTTL = Integer.parseInt(combinedTTL);
    }

    public static int getIdentityTTL() {
        return identityTTL;
    }

    /**
     * Parses the same way as setCombinedTTL, and throws on the same inputs.
     */
    public static void setIdentityTTL(String identityTTL) {
        SDKConfigurator.identityTTL = Integer.parseInt(identityTTL);
    }

    public static int getSessionTTL() {
        return sessionTTL;
    }

    /**
     * Parses the same way as setCombinedTTL, and throws on the same inputs.
     */
    public static void setSessionTTL(String sessionTTL) {
        SDKConfigurator.sessionTTL = Integer.parseInt(sessionTTL);
    }

    public static boolean getExposureAdjust() {
        return exposureAdjust;
    }

    public static void setExposureAdjust(boolean flag) {
        exposureAdjust = flag;
    }

    public static boolean isVideo3DMode() {
        return video3DMode;
    }

    public static void setVideo3DMode(boolean video3DMode) {
        SDKConfigurator.video3DMode = video3DMode;
    }

    public static SelectedVehicleInfo getSelectedVehicleInfo() {
        return selectedVehicleInfo;
    }

    public static void setSelectedVehicleInfo(SelectedVehicleInfo selectedVehicleInfo) {
        SDKConfigurator.selectedVehicleInfo = selectedVehicleInfo;
    }

    public static SelectedVehicleInfoNew getSelectedVehicleInfoNew() {
        return selectedVehicleInfoNew;
    }

    // Has no effect; the stored value is left unchanged.
    public static void setSelectedVehicleInfoNew(SelectedVehicleInfoNew selectedVehicleInfo) {
    }

    public static ReviewEquipmentOptionsHandler getEquipmentOptionsHandler() {
        return equipmentOptionsHandler;
    }

    public static void setEquipmentOptionsHandler(ReviewEquipmentOptionsHandler equipmentOptionsHandler) {
        SDKConfigurator.equipmentOptionsHandler = equipmentOptionsHandler;
    }

    public static ClaimContactHandler getClaimContactHandler() {
        return claimContactHandler;
    }

    public static void setClaimContactHandler(ClaimContactHandler claimContactHandler) {
        SDKConfigurator.claimContactHandler = claimContactHandler;
    }

    public static SubmitEquipmentOptionHandler getSubmitEquipmentOptionHandler() {
        return submitEquipmentOptionHandler;
    }

    public static void setSubmitEquipmentOptionHandler(SubmitEquipmentOptionHandler submitEquipmentOptionHandler) {
        SDKConfigurator.submitEquipmentOptionHandler = submitEquipmentOptionHandler;
    }

    public static LogoutHandler getLogoutHandler() {
        return logoutHandler;
    }

    public static void setLogoutHandler(LogoutHandler logoutHandler) {
        SDKConfigurator.logoutHandler = logoutHandler;
    }

    public static SalvorAssignmentsHandler getSalvorAssignmentsHandler() {
        return salvorAssignmentsHandler;
    }

    public static void setQuickValAssignmentsHandler(QuickValAssignmentsHandler quickValAssignmentsHandler) {
        SDKConfigurator.quickValAssignmentsHandler = quickValAssignmentsHandler;
    }

    public static QuickValAssignmentsHandler getQuickValAssignmentsHandler() {
        return quickValAssignmentsHandler;
    }

    public static void setSalvorAssignmentsHandler(SalvorAssignmentsHandler salvorAssignmentsHandler) {
        SDKConfigurator.salvorAssignmentsHandler = salvorAssignmentsHandler;
    }

    public static PreclaimHandler getPreclaimHandler() {
        return preclaimHandler;
    }

    public static void setPreclaimHandler(PreclaimHandler preclaimHandler) {
        SDKConfigurator.preclaimHandler = preclaimHandler;
    }

    public static void setVideoCollectionHandler(VideoCollectionHandler videoCollectionHandler) {
        SDKConfigurator.videoCollectionHandler = videoCollectionHandler;
    }

    public static VideoCollectionHandler getVideoCollectionHandler() {
        return videoCollectionHandler;
    }

    /**
     * The Point is stored as given and stays null until this setter is called.
     */
    public static void setRuntimePhotoCaptureImageResolution(Point runtimePhotoCaptureImageResolution) {
        SDKConfigurator.runtimePhotoCaptureImageResolution = runtimePhotoCaptureImageResolution;
    }

    public static Point getRuntimePhotoCaptureImageResolution() {
        return runtimePhotoCaptureImageResolution;
    }

    /**
     * Stored in analyticsServiceClass, which getAnalyticsHandler returns.
     */
    public static void setAnalyticsHandler(AnalyticsHandler analyticsClass) {
        SDKConfigurator.analyticsServiceClass = analyticsClass;
    }

    public static AnalyticsHandler getAnalyticsHandler() {
        return SDKConfigurator.analyticsServiceClass;
    }

    public static void setAuthHandler(AuthHandler authClass) {
        SDKConfigurator.authHandler = authClass;
    }

    public static AuthHandler getAuthHandler() {
        return SDKConfigurator.authHandler;
    }

    /**
     * False until setSystemLoggingEnabled(true) is called.
     */
    public static boolean systemLoggingEnabled() {
        return systemLoggerFlag;
    }

    public static void setSystemLoggingEnabled(boolean flag) {
        systemLoggerFlag = flag;
    }
}
