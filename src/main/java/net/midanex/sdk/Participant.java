/*
 * Holds one conference member's engine id, uid and display name, fixed at construction, with a
 * sending-video flag that package code can change later.
 */
package net.midanex.sdk;

/**
 * A member of the conference of a {@link Call}, as the engine lists it.
 */
public class Participant {
    private final int id;
    private final String uid;
    private final String displayName;
    /**
     * Volatile, so isSendingVideo and toString see a value written on another thread without any
     * locking.
     */
    volatile boolean sendingVideo;

    Participant(int id, String uid, String displayName, boolean sendingVideo) {
        this.id = id;
        this.uid = uid;
        this.displayName = displayName;
        this.sendingVideo = sendingVideo;
    }

    public int id() {
        return id;
    }

    public String uid() {
        return uid;
    }

    public String displayName() {
        return displayName;
    }

    public boolean isSendingVideo() {
        return sendingVideo;
    }

    @Override
    public String toString() {
        return "Participant{id=" + id + ", uid=" + uid + ", displayName=" + displayName + ", sendingVideo=" + sendingVideo + "}";
    }
}
