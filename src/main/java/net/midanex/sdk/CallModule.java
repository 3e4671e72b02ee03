/*
 * Keeps at most one call at a time. create checks that the SDK is connected and that the meeting
 * point has an id, stores a new Call, then asks the engine to create it. handle takes the engine's
 * status reports for the stored call, and end hangs a call up. Both clear the slot on ENDED and
 * send the change through update, which posts the call on rtcc.bus. Native holds the engine
 * commands, and JNI forwards each of them to Jni.
 */
package net.midanex.sdk;

import android.graphics.Bitmap;

import net.midanex.sdk.internal.Checks;
import net.midanex.sdk.internal.NativeCodes;
import net.midanex.sdk.util.Logger;

/**
 * Creates the {@link Call} of a meeting point and follows it; one call at a time.
 */
public class CallModule {
    private static final Logger log = Logger.get(Logger.Internal.ENGINE);

    private final Rtcc rtcc;
    private final Native nativeInterface;
    /**
     * The current call, or null.
     */
    volatile Call call;

    CallModule(Rtcc rtcc, Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    /**
     * @return the current call, or null
     */
    public Call get() {
        return call;
    }

    /**
     * Starts a call in the meeting point, unless not connected or a call is already there.
     *
     * @return the new call, or null
     */
    public synchronized Call create(MeetingPoint meetingPoint, Call.Parameters parameters) {
        // The status check runs first. A meeting point still waiting for its id is refused,
        // because create sends the engine only that id.
        if (!Checks.checkStatus(log, rtcc, Rtcc.Status.CONNECTED) || !Checks.checkMeetingPoint(log, meetingPoint)) {
            return null;
        }
        // A second create while a call is stored logs the existing call and returns null, even if
        // that call is not yet active.
        if (call != null) {
            log.e("A call is already there: %s", call);
            return null;
        }
        // The call is stored before the engine is asked, so the engine's status answer finds it in
        // this.call.
        call = new Call(this, meetingPoint);
        nativeInterface.create(meetingPoint.id());
        return call;
    }

    synchronized void end(Call call) {
        // Ending an already ENDED call does nothing, so it causes neither a second hangup nor a
        // second post.
        if (call.status == Call.Status.ENDED) {
            return;
        }
        nativeInterface.hangup(call.id);
        // The slot is cleared only when it still holds this call, so ending an older Call object
        // cannot drop a newer one.
        if (this.call == call) {
            this.call = null;
        }
        update(call, Call.Status.ENDED);
    }

    boolean pushScreenshare(Bitmap bitmap) {
        return nativeInterface.pushScreenshare(bitmap);
    }

    /**
     * Status changes of the current call; the other call commands are only logged.
     */
    synchronized void handle(int cmd, int callId, int param, String uri) {
        // A local copy, so the checks below and the update see the same call even after this.call
        // is set to null.
        final Call call = this.call;
        // Commands other than STATUS, and reports when no call is stored, are only logged. A
        // STATUS param other than ACTIVE or ENDED falls through both branches and is ignored.
        if (cmd != NativeCodes.CallCommand.STATUS || call == null) {
            log.i("Call event %s(%d, %s) not handled", NativeCodes.CallCommand.name(cmd), callId, uri);
            return;
        }
        if (param == NativeCodes.CallStatus.ACTIVE) {
            // The engine's call id is recorded here, and end later hangs up with it.
            call.id = callId;
            update(call, Call.Status.ACTIVE);
        } else if (param == NativeCodes.CallStatus.ENDED) {
            // The slot is emptied before the post, so a new create can succeed, and a later end on
            // this call returns early because its status is already ENDED.
            this.call = null;
            update(call, Call.Status.ENDED);
        }
    }

    /**
     * A status that is already set posts nothing, so a repeated ACTIVE report reaches subscribers
     * once.
     */
    private void update(Call call, Call.Status status) {
        if (call.status != status) {
            call.status = status;
            rtcc.bus.post(call);
        }
    }

    void handleAudio(boolean on) {
        log.d("audio %b", on);
    }

    void handleAudioFrequency(int frequency) {
        log.d("audio frequency %d", frequency);
    }

    void handleAudioFrameLength(int frameLength) {
        log.d("audio frame length %d", frameLength);
    }

    void handleVideoStartStop(int cmd, int param) {
        log.d("video %s %s", NativeCodes.CallCommand.name(cmd), NativeCodes.MediaStatus.name(param));
    }

    void handleVideoProfile(int profile) {
        log.d("video profile %s", NativeCodes.VideoProfile.name(profile));
    }

    void handleShareStartStop(int cmd, int param) {
        log.d("share %s %s", NativeCodes.CallCommand.name(cmd), NativeCodes.MediaStatus.name(param));
    }

    void handlePointer(float x, float y, int flag) {
        log.d("pointer %.3f %.3f %d", x, y, flag);
    }

    interface Native {
        void create(String mpid);

        void hangup(int callId);

        boolean pushScreenshare(Bitmap bitmap);

        Native JNI = new Native() {
            @Override
            public void create(String mpid) {
                Jni.nCallCreate(mpid);
            }

            @Override
            public void hangup(int callId) {
                Jni.nCallHangup(callId);
            }

            @Override
            public boolean pushScreenshare(Bitmap bitmap) {
                return Jni.nScreensharePush(bitmap);
            }
        };
    }
}
