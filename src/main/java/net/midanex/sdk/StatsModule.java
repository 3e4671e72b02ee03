package net.midanex.sdk;

/**
 * Stats feature of the engine; no command of it is used yet.
 */
public class StatsModule {
    private final Rtcc rtcc;
    private final Native nativeInterface;

    StatsModule(Rtcc rtcc, Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    interface Native {
        Native JNI = new Native() {
        };
    }
}
