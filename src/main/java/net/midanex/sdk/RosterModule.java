package net.midanex.sdk;

/**
 * Roster feature of the engine; no command of it is used yet.
 */
public class RosterModule {
    private final Rtcc rtcc;
    private final Native nativeInterface;

    RosterModule(Rtcc rtcc, Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    interface Native {
        Native JNI = new Native() {
        };
    }
}
