/*
 * Runs the screen where a user joins a deep-linked video chat with an adjuster. It shows the saved
 * agent and company, and it requires camera, microphone and fine-location permissions plus enabled
 * location and GPS before starting the session through Universal. acceptClick is the way into the
 * call: when permissions are missing it requests them, and onRequestPermissionsResult calls it
 * again once all are granted. Registering with Universal in onStart lets the @Event methods
 * receive status and step events. Those events record a call-history entry when a session ends and
 * open the ended or unavailable screens.
 */
package com.belremex.sdk.android.uivideochat.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.helper.LocationHelper;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.videochat.VideoCall;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uivideochat.R;
import com.belremex.qebase.activity.VideoChatSettingsActivity;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.uivideochat.utility.Utility;
import com.sightcall.universal.Universal;
import com.sightcall.universal.scenario.Scenario;
import com.sightcall.universal.scenario.Step;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.midanex.sdk.event.Event;

public class VideoChatPromptActivity extends LogSupportActivity {

    private static final String TAG = "VideoChatPromptAct";

    //request for camera permissions
    public final static int REQUEST_CAMERA_AND_AUDIO = 33;

    /**
     * Result code set in onScenarioStatusEvent when the session ends, so a caller that started
     * this screen for a result can tell the call completed.
     */
    public final static int RESULT_CALL_COMPLETE = 123;
    public final static int RESULT_CALL_DECLINED = 124;

    /**
     * Accept button, cached in onCreate; setToCallMode relabels it and attaches the click handler.
     */
    private Button submitButton;

    /**
     * Context the delayed runnable uses to read the saved deep-link values; it is this activity
     * unless the Context constructor replaced it.
     */
    public Context context = this;
    public VideoChatPromptActivity(Context c){
        context = c;
    }

    /**
     * Holds whatever the saved insurance-company lookup returned in the delayed runnable and is
     * forwarded to the ended screen; null until that runnable has run.
     */
    private String companyNameString;

    public VideoChatPromptActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_prompt);
        Utility.setStatusBarColor(VideoChatPromptActivity.this);

        // Dynamic Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mToolBarTxtHeader = toolbar.findViewById(R.id.txtHeader);
        mToolBarTxtHeader.setText(getString(R.string.activity_title_video_chat_prompt));
        mToolBarTxtHeader.setTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Handler myHandler = new Handler();
        // The runnable is posted to the main thread with a 100 ms delay rather than run inline; it
        // writes the adjuster and company labels only when both saved values are non-empty,
        // otherwise the labels keep their current text.
        myHandler.postDelayed(setInsDetails(), 100);

        AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT.getDesc() + "_" + AnalyticsEventType.START.getDesc(),
                AnalyticsEventType.NULL.getDesc());
        // Cached here because setToCallMode, called from onResume, needs it, and onResume always
        // follows onCreate.
        submitButton = findViewById(R.id.acceptButton);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets up the call screen only when all three permissions are already held; otherwise the
        // button keeps the onStart listener, whose acceptClick requests the missing ones.
        if (verifyPermissions()) {
            setToCallMode();
        }

    }

    /**
     * Called if the user taps the 'Accept' button that indicates they are ready to join a video chat session
     */
    private void acceptClick() {

        // We must first ensure that we have access to all the resources that are needed to join the chat.
        if (verifyAndRequestPermissions() && verifyLocationService()) {

            // Reaching this point means all permissions are granted and both location and GPS are
            // on; the && short-circuits, so the location check and its dialog run only after the
            // permissions pass.
            final String sightCallUrl = Utility.getSavedDeepLinkVideoChatUrl(VideoChatPromptActivity.this);
            Utility.getSavedDeepLinkVideoChatPin(VideoChatPromptActivity.this);

            // A missing or empty saved URL means there is no session to join, so an error popup is
            // shown instead of calling Universal.
            if(sightCallUrl == null || "".equals(sightCallUrl)) {
                MessageHelper.showPopupError(VideoChatPromptActivity.this,
                        "We are unable to start the video call at this time. Please contact your adjuster.");
            }
            else {
                // Failures from Universal.start are logged and the user sees an error popup.
                try {
                    AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT + "_" + AnalyticsEventType.CONNECTING.getDesc(),
                            AnalyticsEventType.NULL.getDesc());

                    Universal.start(sightCallUrl);

                    // Posted as soon as start returns without throwing, not when the session
                    // reports it is active; that state arrives later through the @Event methods.
                    AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT + "_" + AnalyticsEventType.CALL_ACTIVE.getDesc(),
                            AnalyticsEventType.NULL.getDesc());
                }
                catch(Exception ex) {
                    Log.e(TAG, "An error ocrred while starting the video session", ex);
                    ex.printStackTrace();
                    MessageHelper.showPopupError(VideoChatPromptActivity.this,
                            "We are unable to start the video call at this time. Please contact your adjuster.");
                }
            }
        }
    }

    /**
     * Checks to ensure that the Location service is available so that the application can access the user's location
     * @return boolean -> true if Location services is enabled; otherwise, false
     */
    public boolean verifyLocationService() {

        boolean isGpsAvailable;

        // Both the location setting and the GPS provider must be on; if either is off, the method
        // returns false and the call does not start.
        if (Utility.isLocationEnabled(this) && Utility.isGPSEnabled(this)) {
            isGpsAvailable = true;
        } else {
            // Only prompt if device has GPS so that this activity still works on devices without GPS
            if (LocationHelper.hasGPSDevice(this)) {
                promptToTurnOnLocation();
            } else {
                // Devices without GPS get a not-supported message instead of a settings prompt,
                // and the method still returns false.
                Utility.deviceNotSupportedMessageGps(this);
            }
            isGpsAvailable = false;
        }

        return isGpsAvailable;
    }

    /**
     * Displays a message that indicates the need for location services and encourages the user to turn on.
     */
    private void promptToTurnOnLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoChatPromptActivity.this);
        // Not cancelable, so the user must press one of the two buttons to close it.
        builder.setCancelable(false);

        builder.setPositiveButton(
                R.string.location_error_positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Opens the system location settings; when the user comes back, onResume
                        // runs and a new tap on the button repeats the checks.
                        startActivity(intent);
                        return;
                    }
                }
        );

        builder.setNegativeButton(
                R.string.location_error_negative,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                }
        );

        // Picks the message for the first failing check, with location off taking precedence over
        // GPS off; verifyLocationService calls this only when one of them is off, so one branch
        // applies there.
        if (!Utility.isLocationEnabled(this)) {
            builder.setMessage(R.string.location_error_message)
                    .setTitle(R.string.location_error_title);
        } else if (!Utility.isGPSEnabled(this)) {
            builder.setMessage(R.string.location_error_message_gps_off)
                    .setTitle(R.string.location_error_title_gps_off);
        }

        AlertDialog dialog = builder.create();
        // Buttons are styled once the dialog is shown, when getButton can return them.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
            }
        });

        dialog.show();

    }

    /**
     * Confirm that the needed permissions to support video chat have been granted:  microphone, camera and location
     * @return boolean ->  true if permissions are granted
     */
    public boolean verifyAndRequestPermissions() {
        boolean isCamAccessEnabled = Utility.isCameraPermissionEnabled(this);
        boolean isMicAccessEnabled = Utility.isMicrophonePermissionEnabled(this);
        boolean isLocationAccessEnabled = Utility.isLocationPermissionEnabled(this);

        boolean verified;
        // Requests permissions only when something is missing and returns false at once; the
        // answer arrives later in onRequestPermissionsResult, which retries acceptClick.
        if (isCamAccessEnabled && isMicAccessEnabled && isLocationAccessEnabled) {
            verified = true;
        } else {
            requestPermissions();
            verified = false;
        }

        return verified;
    }

    protected void requestPermissions() {
        boolean isCamAccessEnabled = Utility.isCameraPermissionEnabled(this);
        boolean isMicAccessEnabled = Utility.isMicrophonePermissionEnabled(this);
        boolean isLocationAccessEnabled = Utility.isLocationPermissionEnabled(this);

        // Collects only the missing permissions; for example, with camera granted but microphone
        // and location not, the request array is RECORD_AUDIO then ACCESS_FINE_LOCATION.
        List<String> permissionsToRequest = new ArrayList<>();

        if (!isCamAccessEnabled) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        if (!isMicAccessEnabled) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!isLocationAccessEnabled) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        ActivityCompat.requestPermissions(
                this,
                permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                REQUEST_CAMERA_AND_AUDIO
        );
    }


    /**
     * Same three checks as verifyAndRequestPermissions but with no request, so onResume can test
     * state without prompting.
     */
    protected boolean verifyPermissions() {
        boolean isCamAccessEnabled = Utility.isCameraPermissionEnabled(this);
        boolean isMicAccessEnabled = Utility.isMicrophonePermissionEnabled(this);
        boolean isLocationAccessEnabled= Utility.isLocationPermissionEnabled(this);

        return isCamAccessEnabled && isMicAccessEnabled && isLocationAccessEnabled;
    }


    /**
     * After a denial, false for all three means the system will not show its dialog again for
     * them, so onRequestPermissionsResult sends the user to the settings screen instead.
     */
    protected boolean shouldShowPermissionRationale() {
        return
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_AND_AUDIO) {
            boolean allGranted = true;
            // Reports each result to analytics in order and stops at the first denial; for
            // example, results granted, denied, denied produce two reports. An empty result array
            // leaves allGranted true, and acceptClick then checks the permissions again itself.
            for (int i = 0; i < grantResults.length; i++) {
                AnalyticsUtility.reportAnalytics(permissions[i], grantResults[i] != PackageManager.PERMISSION_GRANTED);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                acceptClick();
            } else if (!shouldShowPermissionRationale()) {
                // Reached on a denial where no rationale applies; when a rationale is still
                // possible nothing happens here, and the user can tap again to be asked.
                goToSettingsPromptActivity();
            }
        }

    }

    /**
     * This method is utilized when the system is ready to connect the user to the agent/adjuster
     */
    protected void setToCallMode() {

        // Runs on every resume with permissions held, so this event can be posted more than once
        // per visit.
        AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT + "_" + AnalyticsEventType.AGENT_CONNECTED,
                AnalyticsEventType.NULL.getDesc());

        // TODO: This is not really quite what we should be setting here.
        submitButton.setText("Begin Video Chat");
        // Replaces the listener set in onStart with an equivalent one that calls acceptClick.
        submitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptClick();
                    }
                }
        );

        //TODO: we need to show some meaningful content here and listen for the connection event before attempting to connect the customer

        TextView adjName = findViewById(R.id.adjusterNameTextView);
        // Placeholder text; the delayed runnable from onCreate writes the saved agent and company
        // into these same views.
        adjName.setText("Adjuster Name");
        TextView company = findViewById(R.id.adjusterCompanyTextView);
        company.setText("Adjuster Company");
        ImageView adjImage = findViewById(R.id.adjusterImage);
        adjImage.setImageDrawable(getResources().getDrawable(R.drawable.graphic_advisor));

    }

    protected void goToSettingsPromptActivity() {
        startActivity(new Intent(this, VideoChatSettingsActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        log.i(TAG, "Activity Result code is " + resultCode);
        log.i(TAG, "Request code is " + requestCode);

    }

    @Override
    protected void onStart() {
        log.i(TAG,"ON START");
        super.onStart();
        // Registration lets Universal deliver events to the @Event methods below; it is paired
        // with unregister in onStop.
        Universal.register(this);

        findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptClick();
            }
        });
    }

    @Override
    protected void onStop() {
        log.i(TAG,"ON STOP");
        Universal.unregister(this);

        // Clearing the handler stops taps from starting a call while the activity is stopped.
        findViewById(R.id.acceptButton).setOnClickListener(null);

        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Universal.unregister(this);
        super.onDestroy();
    }



    private Runnable setInsDetails() {

        final Runnable r = new Runnable() {
            public void run() {
                TextView adjName = findViewById(R.id.adjusterNameTextView);
                TextView company = findViewById(R.id.adjusterCompanyTextView);
                // The company value is stored in the field before the check, so the ended screen
                // receives it even when the labels were not updated.
                final String agentName = Utility.getSavedDeepLinkAgent(context);
                companyNameString = Utility.getSavedDeepLinkInsuranceCompany(context);
                if(agentName != null && agentName.length() > 0 && companyNameString != null && companyNameString.length() > 0)
                {
                    Log.i(TAG, "Adjuster and Company info detected.");
                    adjName.setText(agentName);
                    company.setText(companyNameString);
                }
            }
        };
        return r;
    }

    /**
     * Called if there has been a change to the state of the video chat session (e.g., media is ready to start, the session has ended, etc.)
     * @param e including the updated state of the video chat session
     */
    @Event
    public void onScenarioStatusEvent(final Scenario.StatusEvent e) {

        log.i(TAG, "CALL ENDED!!!!");
        // Only IDLE, ACTIVE and ENDED are handled; other statuses are ignored.
        switch (e.status()) {
            case IDLE:
                AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT + "_" + AnalyticsEventType.IDLE.getDesc(),
                        AnalyticsEventType.NULL.getDesc());
                break;
            case ACTIVE:
                 AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT + "_" + AnalyticsEventType.ACTIVE.getDesc(),
                        AnalyticsEventType.NULL.getDesc());
                break;
            case ENDED:
                try {
                    AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT + "_" + AnalyticsEventType.END.getDesc(),
                            AnalyticsEventType.NULL.getDesc());

                    // History is loaded or created, appended to and saved under one fixed key, so
                    // each ended session adds one entry to the same stored list.
                    DataService dataService = DataService.getInstance(this, getString(R.string.app_name), AppState.DB_PASS_PHRASE);

                    VideoCallHistory history;
                    if(dataService.videoCallHistoryExists(AppState.VIDEO_CALL_HISTORY_KEY))
                    {
                        history = dataService.getVideoCallHistory(AppState.VIDEO_CALL_HISTORY_KEY);
                    }
                    else
                    {
                        history = new VideoCallHistory();
                    }
                    // Each entry records the contact as Adjuster, a duration of 1 and the end time
                    // in epoch milliseconds from the device clock.
                    VideoCall vc = new VideoCall();
                    vc.setCallContact("Adjuster");
                    vc.setDuration(1L);
                    vc.setDate(new Date().getTime());

                    // A stored history may have no list, so one is created before appending.
                    if(history.getVideoCallList() == null)
                    {
                        history.setVideoCallList(new ArrayList<VideoCall>());
                    }
                    history.getVideoCallList().add(vc);

                    dataService.saveVideoCallHistory(AppState.VIDEO_CALL_HISTORY_KEY, history);
                } catch (Exception e1) {
                    Log.e(TAG, "onCallReportEvent: ", e1);
                } finally {
                    // Runs whether or not saving succeeded, so the saved deep-link values are
                    // cleared after every ended session.
                    Utility.clearDeepLinkValues(this);
                }

                // Completion is reported and the ended screen is opened even if recording the
                // history failed.
                setResult(RESULT_CALL_COMPLETE);

                Intent intent = new Intent(this, VideoChatEnded.class);
                intent.putExtra("callingActivity", VideoChatPromptActivity.class.getName());
                intent.putExtra("insuranceCompany", companyNameString);

                startActivity(intent);

                break;
            default:
                break;
        }

    }

    /**
     * Called if the user is part of a video chat session and there has been a change to the state of the session
     * @param e representing the state of the session and whether there are any problems
     */
    @Event
    public void onStepStateEvent(final Step.StateEvent e) {

        // Only ACTIVE and FAILURE are handled; FAILURE opens the unavailable screen, and this
        // activity stays in the back stack beneath it.
        switch (e.state()) {
            case ACTIVE:
                AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT + "_" + AnalyticsEventType.ACTIVE.getDesc(),
                        AnalyticsEventType.NULL.getDesc());
                break;
            case FAILURE:
                AnalyticsUtility.postEvent("" + AnalyticsEventType.VIDEO_CHAT + "_" + AnalyticsEventType.ERROR.getDesc(),
                        AnalyticsEventType.NULL.getDesc());
                Intent intent = new Intent(this, VideoChatUnavailableActivity.class);
                intent.putExtra("callingActivity", VideoChatPromptActivity.class.getName());
                startActivity(intent);
                break;
            default:
                break;
        }

    }

}
