package net.midanex.sdk;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.midanex.sdk.util.Logger;

/**
 * A call in a {@link MeetingPoint}, created by {@link MeetingPoint#call()}. Its status changes are
 * posted on {@link Rtcc#bus()}. It is also the sink of the screen share that a
 * {@link ScreenshareProducer} bound to it pushes.
 */
public class Call implements Sink.Screenshare {
    private static final Logger log = Logger.get(Logger.Internal.ENGINE);

    private final CallModule module;
    private final MeetingPoint meetingPoint;
    volatile int id;
    volatile Status status = Status.CREATING;

    /**
     * The participants of the call, kept up to date by the engine.
     */
    public final ConferenceModule conferenceModule = new ConferenceModule();

    Call(CallModule module, MeetingPoint meetingPoint) {
        this.module = module;
        this.meetingPoint = meetingPoint;
    }

    public int id() {
        return id;
    }

    public MeetingPoint meetingPoint() {
        return meetingPoint;
    }

    public Status status() {
        return status;
    }

    /**
     * Hangs up; the call is ENDED at once.
     */
    public void end() {
        module.end(this);
    }

    /**
     * Sends one screen-share image while the call is {@link Status#ACTIVE}.
     */
    @Override
    public boolean push(Bitmap bitmap) {
        return status == Status.ACTIVE && module.pushScreenshare(bitmap);
    }

    @Override
    public String toString() {
        return "Call{id=" + id + ", status=" + status + "}";
    }

    /**
     * Options of a new call.
     */
    public static class Parameters {
        public Parameters() {
        }
    }

    public enum Status {
        CREATING,
        ACTIVE,
        ENDED
    }

    /**
     * The conference of a call: who takes part and what they send.
     */
    public static class ConferenceModule {
        private volatile List<Participant> participants = Collections.emptyList();

        public List<Participant> participants() {
            return participants;
        }

        void handleParticipants(int callId, Participant[] participants) {
            this.participants = Collections.unmodifiableList(Arrays.asList(participants.clone()));
        }

        /**
         * Flags of one participant, in the engine's order: deafened, muted, admin, sending video,
         * talking, locked. Only the video flag is kept.
         */
        void handleParticipant(int participantId, boolean deafened, boolean muted, boolean admin, boolean sendingVideo, boolean talking, boolean locked) {
            for (Participant participant : participants) {
                if (participant.id() == participantId) {
                    participant.sendingVideo = sendingVideo;
                }
            }
        }

        void handleFloor(int[] speakers) {
            log.d("floor(%s)", Arrays.toString(speakers));
        }
    }
}
