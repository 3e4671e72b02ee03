/*
 * Static guards that commands call before acting. Each guard either logs an error saying what is
 * missing or wrong and returns false, or returns true. Status guards go through check, which
 * accepts the actual value when it equals any expected one, so a command can allow several states.
 * Some guards build on others: checkRtcc adds a null test before checkStatus, and
 * checkMeetingPointJoinable adds a host test to checkMeetingPoint.
 */
package net.midanex.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

import net.midanex.sdk.Call;
import net.midanex.sdk.MeetingPoint;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.User;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.Permission;

/**
 * Guards of the SDK's commands: each logs why a command cannot run and returns false, or returns true.
 */
public final class Checks {

    private Checks() {
    }

    public static boolean checkPermissions(Logger log, Context context, String name, Permission[] permissions) {
        // The loop does not stop at the first refusal, so every missing permission is logged
        // before false is returned.
        boolean granted = true;
        for (Permission permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission.name) != PackageManager.PERMISSION_GRANTED) {
                log.e("%s needs the permission %s", name, permission.name);
                granted = false;
            }
        }
        return granted;
    }

    /**
     * rtcc is dereferenced without a null test. Use checkRtcc when it may be null.
     */
    public static boolean checkStatus(Logger log, Rtcc rtcc, Rtcc.Status... statuses) {
        return check(log, "Rtcc status", rtcc.status(), statuses);
    }

    public static boolean checkRtcc(Logger log, Rtcc rtcc, Rtcc.Status... statuses) {
        if (rtcc == null) {
            log.e("Rtcc is not initialised");
            return false;
        }
        return checkStatus(log, rtcc, statuses);
    }

    /**
     * The same as checkRtcc.
     */
    public static boolean checkRtccStatus(Logger log, Rtcc rtcc, Rtcc.Status... statuses) {
        return checkRtcc(log, rtcc, statuses);
    }

    /**
     * A connection can be closed natively once the engine has bound its user.
     */
    public static boolean checkDisconnectable(Logger log, Rtcc rtcc) {
        // The user must exist and be bound. User.onBind sets its rtcc, and onUnbind sets it back
        // to null.
        if (rtcc.user() == null || rtcc.user().rtcc() == null) {
            log.e("No user is bound to the engine");
            return false;
        }
        return true;
    }

    public static boolean checkCall(Logger log, Call call) {
        if (call == null) {
            log.e("No call");
            return false;
        }
        return true;
    }

    public static boolean checkHasCall(Logger log, Rtcc rtcc) {
        // Reads the call that the call module currently stores, which is null before create and
        // after the call ends.
        return checkCall(log, rtcc.call().get());
    }

    /**
     * call is dereferenced, so run checkCall first when it may be null.
     */
    public static boolean checkCallStatus(Logger log, Call call, Call.Status... statuses) {
        return check(log, "Call status", call.status(), statuses);
    }

    public static boolean checkUserStatus(Logger log, User user, User.Status... statuses) {
        if (user == null) {
            log.e("No user");
            return false;
        }
        return check(log, "User status", user.status(), statuses);
    }

    public static boolean checkMeetingPoint(Logger log, MeetingPoint meetingPoint) {
        // A meeting point made by MeetingPointModule.create has no id until the engine's CREATED
        // answer reaches it.
        if (meetingPoint.id() == null) {
            log.e("The meeting point has no id yet");
            return false;
        }
        return true;
    }

    /**
     * Only an attendee joins; the host hosts.
     */
    public static boolean checkMeetingPointJoinable(Logger log, MeetingPoint meetingPoint) {
        if (!checkMeetingPoint(log, meetingPoint)) {
            return false;
        }
        if (meetingPoint.isHost()) {
            log.e("The host of meeting point %s cannot join it", meetingPoint.id());
            return false;
        }
        return true;
    }

    public static boolean checkMeetingPointStatus(Logger log, MeetingPoint meetingPoint, MeetingPoint.Status... statuses) {
        return check(log, "Meeting point status", meetingPoint.status(), statuses);
    }

    /**
     * Values are compared with equals, and an empty expected list always fails. For example,
     * checkUserStatus with REGISTERED on a BOUND user logs "User status must be [REGISTERED] but
     * is BOUND" and returns false.
     */
    private static boolean check(Logger log, String what, Object actual, Object[] expected) {
        if (Arrays.asList(expected).contains(actual)) {
            return true;
        }
        log.e("%s must be %s but is %s", what, Arrays.toString(expected), actual);
        return false;
    }
}
