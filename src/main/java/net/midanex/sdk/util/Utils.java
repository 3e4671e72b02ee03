package net.midanex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Small helpers about the device and the host application.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The Android API level of the device.
     */
    public static int api() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The version name of the host application, or null when the package manager does not know it.
     */
    public static String version(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String packageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isVarargsNullOrEmpty(Object[] args) {
        return args == null || args.length == 0;
    }
}
