package net.midanex.sdk;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.midanex.sdk.internal.Checks;
import net.midanex.sdk.internal.ErrorFactory;
import net.midanex.sdk.internal.NativeCodes;
import net.midanex.sdk.util.Logger;

/**
 * Creates and finds {@link MeetingPoint}s and applies the engine's answers to them. A meeting
 * point whose configuration changes is posted on {@link Rtcc#bus()}; each control answer is posted
 * as a {@link ControlEvent}.
 */
public class MeetingPointModule {
    private static final Logger log = Logger.get(Logger.Internal.MEETING_POINT);

    private static final int TYPE_PERMANENT = 0;
    private static final int TYPE_SCHEDULED = 1;
    private static final int TYPE_ADHOC = 2;

    private final Rtcc rtcc;
    private final Native nativeInterface;
    private final Map<String, MeetingPoint> meetingPoints = new HashMap<>();
    /** Created meeting points waiting for their id, in the order they were asked for. */
    private final Queue<MeetingPoint> creating = new ArrayDeque<>();

    MeetingPointModule(Rtcc rtcc, Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    /**
     * Asks the cloud for a new meeting point hosted by the current user. It is posted once it has
     * its id and is {@link MeetingPoint.Status#CREATED}.
     *
     * @return the meeting point, or null when not connected
     */
    public synchronized MeetingPoint create(MeetingPoint.Config config) {
        if (config == null) {
            throw ErrorFactory.create("[config] must not be null");
        }
        if (!Checks.checkRtcc(log, rtcc, Rtcc.Status.CONNECTED)) {
            return null;
        }
        final MeetingPoint meetingPoint = new MeetingPoint(rtcc, MeetingPoint.Native.JNI, config);
        creating.add(meetingPoint);
        final int type = config.type == MeetingPoint.Type.SCHEDULED ? TYPE_SCHEDULED : config.type == MeetingPoint.Type.ADHOC ? TYPE_ADHOC : TYPE_PERMANENT;
        final MeetingPoint.Config.Scheduled scheduled = config instanceof MeetingPoint.Config.Scheduled ? (MeetingPoint.Config.Scheduled) config : null;
        nativeInterface.create(type, config.title, config.location, scheduled != null ? scheduled.startTime : 0, scheduled != null ? scheduled.endTime : 0);
        return meetingPoint;
    }

    /**
     * The meeting point of the given id, to attend it. The engine's answers about that id go to
     * this object from now on.
     */
    public synchronized MeetingPoint get(String mpid) {
        if (mpid == null) {
            throw ErrorFactory.create("[mpid] must not be null");
        }
        final MeetingPoint meetingPoint = new MeetingPoint(rtcc, MeetingPoint.Native.JNI, mpid, false);
        meetingPoints.put(mpid, meetingPoint);
        return meetingPoint;
    }

    synchronized void handleConfig(int param, Object data) {
        MeetingPoint meetingPoint;
        switch (param) {
            case NativeCodes.MeetingPointConfig.CREATED:
                meetingPoint = creating.poll();
                if (meetingPoint == null) {
                    return;
                }
                meetingPoint.handle((MeetingPoint.DataUrl) data);
                meetingPoint.updateStatus(MeetingPoint.Status.CREATED);
                meetingPoints.put(meetingPoint.id(), meetingPoint);
                break;
            case NativeCodes.MeetingPointConfig.DETAILS:
            case NativeCodes.MeetingPointConfig.UPDATED:
                meetingPoint = meetingPoints.get(((MeetingPoint.DataDetails) data).mpid);
                if (meetingPoint == null) {
                    return;
                }
                meetingPoint.handle((MeetingPoint.DataDetails) data);
                break;
            case NativeCodes.MeetingPointConfig.DELETED:
                meetingPoint = meetingPoints.remove(((MeetingPoint.DataUrl) data).mpid);
                if (meetingPoint == null) {
                    return;
                }
                meetingPoint.updateStatus(MeetingPoint.Status.DELETED);
                break;
            default:
                log.w("Unknown meeting point config %d", param);
                return;
        }
        rtcc.bus.post(meetingPoint);
    }

    /**
     * An invitation to an unknown meeting point makes the attendee's meeting point.
     */
    synchronized void handleControl(int param, Object data) {
        final MeetingPoint.DataControl control = (MeetingPoint.DataControl) data;
        MeetingPoint meetingPoint = meetingPoints.get(control.mpid);
        if (meetingPoint == null) {
            if (param != NativeCodes.MeetingPointControl.INVITED) {
                log.w("Control %s for unknown meeting point %s", NativeCodes.MeetingPointControl.name(param), control.mpid);
                return;
            }
            meetingPoint = new MeetingPoint(rtcc, MeetingPoint.Native.JNI, control);
            meetingPoints.put(control.mpid, meetingPoint);
        }
        switch (param) {
            case NativeCodes.MeetingPointControl.HOSTED:
                meetingPoint.updateStatus(MeetingPoint.Status.HOSTED);
                break;
            case NativeCodes.MeetingPointControl.STOPPED:
                meetingPoint.updateStatus(MeetingPoint.Status.STOPPED);
                break;
            case NativeCodes.MeetingPointControl.LOCKED:
            case NativeCodes.MeetingPointControl.AUTO_ACCEPT:
            case NativeCodes.MeetingPointControl.DEFAULT:
                meetingPoint.updateLock(param);
                break;
        }
        rtcc.bus.post(new ControlEvent(meetingPoint, NativeCodes.MeetingPointControl.name(param), control));
    }

    void handleError(int cmd, int action, String mpid, String error) {
        log.e("Meeting point %s: %s failed: %s", mpid, NativeCodes.MeetingPointAction.name(action), error);
    }

    synchronized void teardown() {
        meetingPoints.clear();
        creating.clear();
    }

    /**
     * The engine's answer to a control command, or a request of another user, about one user of a
     * meeting point. The action is one of HOSTED, JOINED, ACCEPTED, DENIED, CANCELLED, STOPPED,
     * INVITED, ATTENDEE (one entry of a list), LOCKED, AUTO_ACCEPT, DEFAULT.
     */
    public static class ControlEvent {
        public final MeetingPoint meetingPoint;
        public final String action;
        public final MeetingPoint.DataControl data;

        ControlEvent(MeetingPoint meetingPoint, String action, MeetingPoint.DataControl data) {
            this.meetingPoint = meetingPoint;
            this.action = action;
            this.data = data;
        }
    }

    interface Native {
        void create(int type, String title, String location, int startTime, int endTime);

        Native JNI = new Native() {
            @Override
            public void create(int type, String title, String location, int startTime, int endTime) {
                Jni.nCreateMeetingPoint(type, title, location, startTime, endTime);
            }
        };
    }
}
