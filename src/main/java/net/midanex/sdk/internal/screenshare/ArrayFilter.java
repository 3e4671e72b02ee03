package net.midanex.sdk.internal.screenshare;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import net.midanex.sdk.internal.NativeCodes;
import net.midanex.sdk.util.Input;
import net.midanex.sdk.util.Logger;

/**
 * Helpers of the engine side: uid filtering, the application's identity for authentication, the
 * device id and local address, and the native library's errors.
 */
public final class ArrayFilter {

    private static volatile Integer identifier;

    private ArrayFilter() {
    }

    /**
     * Computes the application's identifier ahead of the first authentication.
     */
    public static void warmUp(Context context) {
        identifier(context);
    }

    /**
     * The error thrown when libRtcc cannot be loaded.
     */
    public static RuntimeException wrapLinkError(Context context, UnsatisfiedLinkError error) {
        return new IllegalStateException("The native library libRtcc.so cannot be loaded for " + context.getPackageName(), error);
    }

    public static String deviceId() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The application's identifier sent when authenticating: the hash of its package name.
     */
    public static int identifier(Context context) {
        Integer id = identifier;
        if (id == null) {
            id = identifier = context.getPackageName().hashCode();
        }
        return id;
    }

    /**
     * What {@link #identifier(Context)} is made of, as a {@link NativeCodes.AuthType}.
     */
    public static int type(Context context) {
        return NativeCodes.AuthType.PACKAGE_NAME;
    }

    /**
     * The first IPv4 address of the device that is not a loopback address, or null.
     */
    public static String localIp(Logger log) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface networkInterface : interfaces == null ? Collections.<NetworkInterface>emptyList() : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            log.w("localIp() %s", e);
        }
        return null;
    }

    /**
     * The valid {@link Input#UID uids} of the array, in order; the others are logged and left out.
     */
    public static String[] filter(String[] uids, Logger log) {
        List<String> valid = new ArrayList<>();
        for (String uid : uids) {
            if (Input.UID.isValid(uid)) {
                valid.add(uid);
            } else {
                log.w("[uid] must be [%s] but is [%s]: left out", Input.UID, uid);
            }
        }
        return valid.toArray(new String[0]);
    }

    public static String[] filterValidUids(String[] uids, Logger log) {
        return filter(uids, log);
    }
}
