/*
 * Follows call state through TelephonyManager callbacks once monitorCall registers the listener.
 * The inCall flag links an off-hook state to the idle state that follows it; at that point the
 * listener unregisters itself and brings the same activity class back to the front.
 */
package com.belremex.sdk.android.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches a phone call started from the app, and brings the activity back to the front when the
 * call ends.
 */
public class PhoneCallListener extends PhoneStateListener {
    private final Activity activity;
    private boolean inCall;

    public PhoneCallListener(Activity activity) {
        this.activity = activity;
    }

    public void monitorCall() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            telephony.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // An idle state counts only after an off-hook state has been seen, so the idle state
        // reported right after registering does not reopen the activity.
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            inCall = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE && inCall) {
            inCall = false;
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(this, PhoneStateListener.LISTEN_NONE);
            activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }
}
