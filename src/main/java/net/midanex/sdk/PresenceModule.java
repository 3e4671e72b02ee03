package net.midanex.sdk;

import java.util.HashMap;
import java.util.Map;

import net.midanex.sdk.util.Logger;

/**
 * The presence of the users of the roster, as the engine reports it.
 */
public class PresenceModule {
    private static final Logger log = Logger.get(Logger.Internal.ENGINE);

    private final Rtcc rtcc;
    private final Native nativeInterface;
    private final Map<String, Integer> presences = new HashMap<>();

    PresenceModule(Rtcc rtcc, Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    /**
     * The last presence reported for the uid, or null.
     */
    public synchronized Integer presence(String uid) {
        return presences.get(uid);
    }

    synchronized void handleRoster(int delta, int length) {
        log.d("roster delta=%d length=%d", delta, length);
    }

    synchronized void handlePresence(int presence, int index, int length, String uid, boolean init) {
        presences.put(uid, presence);
    }

    interface Native {
        Native JNI = new Native() {
        };
    }
}
