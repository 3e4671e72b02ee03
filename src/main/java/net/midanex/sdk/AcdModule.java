package net.midanex.sdk;

import net.midanex.sdk.util.Logger;

/**
 * The user's place in an automatic call distribution queue.
 */
public class AcdModule {
    private static final Logger log = Logger.get(Logger.Internal.ENGINE);

    private final Rtcc rtcc;
    private final Native nativeInterface;
    private int position = -1;
    private int length;

    AcdModule(Rtcc rtcc, Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    /**
     * The user's position in the queue, or -1 when not queued.
     */
    public synchronized int position() {
        return position;
    }

    synchronized void clear() {
        position = -1;
        length = 0;
    }

    synchronized void handleQueue(int position, int length) {
        this.position = position;
        this.length = length;
    }

    synchronized void handleReady(String uid) {
        log.i("ACD agent %s is ready", uid);
        clear();
    }

    interface Native {
        Native JNI = new Native() {
        };
    }
}
