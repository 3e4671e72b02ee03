/*
 * Static factories hand back, without throwing them, the exceptions for bad arguments: a
 * NullPointerException for a null argument and an IllegalArgumentException otherwise, each
 * carrying the given message.
 */
package net.midanex.sdk.internal;

/**
 * Builds the exceptions the SDK throws for wrong arguments.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    public static IllegalArgumentException create(String message) {
        return new IllegalArgumentException(message);
    }

    public static NullPointerException nullArgument(String message) {
        return new NullPointerException(message);
    }

    public static IllegalArgumentException illegalArgument(String message) {
        return new IllegalArgumentException(message);
    }
}
