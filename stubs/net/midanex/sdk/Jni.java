package net.midanex.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.midanex.sdk.internal.NativeCodes;

/**
 * Stand-in for the native engine libRtcc and its video cloud, in place of the JNI bridge of the
 * same name. It keeps one session in this process and answers every command on one engine thread
 * through the jni_* callbacks of {@link Rtcc}, as the engine does: a connect, once its access
 * point is set, asks for authentication; valid credentials (an appid, and a token, a six-digit
 * PIN or a uid) bind, register and connect the user, others get the bad-credentials event;
 * disconnect takes the link down; data-channel messages come back as acks and as messages from
 * their recipients; meeting points and calls live in memory. No media is sent anywhere.
 * {@link #linkDown(int)} and {@link #linkUp()} play a network loss, its retries and its recovery.
 */
public final class Jni {

    private static final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "RtccEngine");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile Rtcc rtcc;
    /** Counts the sessions: an answer still queued when its session has ended is dropped. */
    private static volatile int session;
    private static volatile String uid;
    private static volatile boolean linkLost;
    private static int lastId;
    private static int screensharePushes;
    private static final Map<String, MeetingPointRecord> meetingPoints = new LinkedHashMap<>();

    private Jni() {
    }

    private static final class MeetingPointRecord {
        int type;
        String title;
        String location;
        int startTime;
        int endTime;
        final List<String> attendees = new ArrayList<>();
    }

    /** Runs the answer on the engine thread, after the command has returned. */
    private static void answer(Runnable callback) {
        final int current = session;
        engine.execute(() -> {
            if (current == session) {
                callback.run();
            }
        });
    }

    private static void event(int cmd, int param, String string) {
        final Rtcc target = rtcc;
        if (target != null) {
            answer(() -> target.jni_eventCB(cmd, param, string));
        }
    }

    static void nConnect(Rtcc rtcc, int connectType, int loginType, int deviceClass) {
        Jni.rtcc = rtcc;
        session++;
        linkLost = false;
    }

    static void nSetStartupDetails(String apiLevel, String deviceId, String packageVersion) {
    }

    /**
     * The last step of a connect: with the access point known, the cloud asks for authentication.
     */
    static void nSetOssData(String packageName, String hap) {
        event(NativeCodes.EventCommand.CONNECTION, NativeCodes.EventParam.AUTH_REQUEST, null);
    }

    static void nSetLoggerLevel(int level) {
    }

    static void nAuthenticateInternal(String appId, String token, int type, int id) {
        authenticated(appId, token != null && !token.isEmpty(), null);
    }

    static void nAuthenticateSixDigits(String appId, String pin, String suffix, int type, int id) {
        authenticated(appId, pin != null && pin.matches("\\d{6}"), pin);
    }

    static void nAuthenticateExternal(String appId, String uid, String suffix, int type, int id) {
        authenticated(appId, uid != null && !uid.isEmpty(), uid);
    }

    private static void authenticated(String appId, boolean valid, String uid) {
        if (appId == null || appId.isEmpty() || !valid) {
            event(NativeCodes.EventCommand.BAD_CREDENTIALS, 0, null);
            return;
        }
        Jni.uid = uid;
        final Rtcc target = rtcc;
        event(NativeCodes.EventCommand.CONNECTION, NativeCodes.EventParam.USER_BOUND, null);
        answer(() -> target.jni_userRegistrationCB(NativeCodes.RegistrationStatus.REGISTERED, 0));
        event(NativeCodes.EventCommand.CONNECTION, NativeCodes.EventParam.CONNECTED, "");
    }

    static void nDisconnect() {
        event(NativeCodes.EventCommand.CONNECTION, NativeCodes.EventParam.LINK_DOWN, null);
    }

    static synchronized void nDisconnectEnd() {
        session++;
        uid = null;
        meetingPoints.clear();
    }

    static void nGoToBackground() {
    }

    static void nGoToForeground() {
        if (linkLost) {
            linkUp();
        }
    }

    static void nBrutalDisconnect() {
        linkDown(0);
    }

    /**
     * The network goes: the link is down, then the engine retries the given number of times.
     */
    public static void linkDown(int retries) {
        linkLost = true;
        event(NativeCodes.EventCommand.CONNECTION, NativeCodes.EventParam.LINK_DOWN, null);
        for (int i = 0; i < retries; i++) {
            event(NativeCodes.EventCommand.CONNECTION, NativeCodes.EventParam.RETRY, null);
        }
    }

    /**
     * The network is back and the engine reconnected.
     */
    public static void linkUp() {
        linkLost = false;
        event(NativeCodes.EventCommand.CONNECTION, NativeCodes.EventParam.CONNECTED, "");
    }

    /**
     * @return how many screen-share images were pushed so far
     */
    public static synchronized int screensharePushes() {
        return screensharePushes;
    }

    static void nDataChannelSendOutOfBand(byte[] payload, int navId, String uid) {
        final Rtcc target = rtcc;
        answer(() -> {
            target.jni_dataChannelAckCB(navId, 0, uid);
            target.jni_dataChannelCB(navId, uid, payload);
        });
    }

    static void nDataChannelSendOutOfBandMulti(byte[] payload, int navId, String[] uids) {
        for (String uid : uids) {
            nDataChannelSendOutOfBand(payload, navId, uid);
        }
    }

    static void nDataChannelSendInBand(byte[] payload) {
        final Rtcc target = rtcc;
        answer(() -> target.jni_dataChannelInBandCB(payload));
    }

    static void nDataChannelAck(String uid, int id, int flag) {
        final Rtcc target = rtcc;
        answer(() -> target.jni_dataChannelAckCB(id, flag, uid));
    }

    static synchronized void nCreateMeetingPoint(int type, String title, String location, int startTime, int endTime) {
        final String mpid = "mp" + (++lastId);
        final MeetingPointRecord record = new MeetingPointRecord();
        meetingPoints.put(mpid, record);
        update(record, type, title, location, startTime, endTime);
        final String url = "https://meet.invalid/" + mpid;
        final Rtcc target = rtcc;
        answer(() -> target.jni_meetingpointCB(NativeCodes.MeetingPointCommand.CONFIG, NativeCodes.MeetingPointConfig.CREATED,
                new MeetingPoint.DataUrl(mpid, url + "?host", url)));
    }

    private static void update(MeetingPointRecord record, int type, String title, String location, int startTime, int endTime) {
        record.type = type;
        record.title = title;
        record.location = location;
        record.startTime = startTime;
        record.endTime = endTime;
    }

    private static void details(String mpid, int param) {
        final MeetingPointRecord r = meetingPoints.get(mpid);
        final Rtcc target = rtcc;
        answer(() -> target.jni_meetingpointCB(NativeCodes.MeetingPointCommand.CONFIG, param,
                new MeetingPoint.DataDetails(mpid, r.type, r.title, r.location, r.startTime, r.endTime)));
    }

    private static boolean known(String mpid, int action) {
        if (meetingPoints.containsKey(mpid)) {
            return true;
        }
        final Rtcc target = rtcc;
        final int cmd = action >= NativeCodes.MeetingPointAction.CREATE ? NativeCodes.MeetingPointCommand.CONFIG : NativeCodes.MeetingPointCommand.CONTROL;
        answer(() -> target.jni_meetingpointErrorCB(cmd, action, mpid, "unknown meeting point"));
        return false;
    }

    static synchronized void nGetMeetingPoint(String mpid) {
        if (known(mpid, NativeCodes.MeetingPointAction.GET)) {
            details(mpid, NativeCodes.MeetingPointConfig.DETAILS);
        }
    }

    static synchronized void nUpdateMeetingPoint(String mpid, String title, String location, int startTime, int endTime) {
        if (known(mpid, NativeCodes.MeetingPointAction.UPDATE)) {
            final MeetingPointRecord record = meetingPoints.get(mpid);
            update(record, record.type, title, location, startTime, endTime);
            details(mpid, NativeCodes.MeetingPointConfig.UPDATED);
        }
    }

    static synchronized void nDeleteMeetingPoint(String mpid) {
        if (known(mpid, NativeCodes.MeetingPointAction.DELETE)) {
            meetingPoints.remove(mpid);
            final Rtcc target = rtcc;
            answer(() -> target.jni_meetingpointCB(NativeCodes.MeetingPointCommand.CONFIG, NativeCodes.MeetingPointConfig.DELETED,
                    new MeetingPoint.DataUrl(mpid, null, null)));
        }
    }

    /**
     * Commands 0 to 6 are answered by the control of the same code (a join with hash as a join),
     * the lock commands 7 to 9 by the lock states 8 to 10, a list by one ATTENDEE per attendee.
     */
    static synchronized void nControlMeetingPoint(String mpid, int command, String data) {
        if (!known(mpid, command)) {
            return;
        }
        final List<String> attendees = meetingPoints.get(mpid).attendees;
        final String user = data != null ? data : uid;
        final int param;
        switch (command) {
            case NativeCodes.MeetingPointAction.JOIN:
            case NativeCodes.MeetingPointAction.JOIN_WITH_HASH:
                attendees.add(user);
                param = NativeCodes.MeetingPointControl.JOINED;
                break;
            case NativeCodes.MeetingPointAction.CANCEL:
                attendees.remove(user);
                param = command;
                break;
            case NativeCodes.MeetingPointAction.LOCK:
            case NativeCodes.MeetingPointAction.AUTOACCEPT:
            case NativeCodes.MeetingPointAction.DEFAULT:
                param = command + 1;
                break;
            case NativeCodes.MeetingPointAction.LIST:
                for (String attendee : attendees) {
                    control(mpid, NativeCodes.MeetingPointControl.ATTENDEE, attendee);
                }
                return;
            default:
                param = command;
        }
        control(mpid, param, user);
    }

    private static void control(String mpid, int param, String user) {
        final Rtcc target = rtcc;
        answer(() -> target.jni_meetingpointCB(NativeCodes.MeetingPointCommand.CONTROL, param, new MeetingPoint.DataControl(mpid, user, user)));
    }

    /**
     * The call starts at once, with this user as its only participant, sending video.
     */
    static synchronized void nCallCreate(String mpid) {
        final int callId = ++lastId;
        final Rtcc target = rtcc;
        final String name = uid;
        answer(() -> {
            target.jni_callCB(NativeCodes.CallCommand.STATUS, callId, NativeCodes.CallStatus.ACTIVE, mpid);
            target.jni_participantsCB(callId, new Participant[]{new Participant(1, name, name, true)});
        });
    }

    static void nCallHangup(int callId) {
    }

    static synchronized boolean nScreensharePush(Bitmap bitmap) {
        screensharePushes++;
        return true;
    }
}
