package net.midanex.sdk.util;

/**
 * Android permissions the SDK needs.
 */
public enum Permission {
    INTERNET("android.permission.INTERNET");

    public final String name;

    Permission(String name) {
        this.name = name;
    }
}
