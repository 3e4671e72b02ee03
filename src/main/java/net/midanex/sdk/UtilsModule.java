package net.midanex.sdk;

/**
 * Utility commands of the engine; none is used yet.
 */
public class UtilsModule {
    private final Native nativeInterface;

    UtilsModule(Native nativeInterface) {
        this.nativeInterface = nativeInterface;
    }

    interface Native {
        Native JNI = new Native() {
        };
    }
}
