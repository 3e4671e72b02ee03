/*
 * Groups the native engine's integer codes into nested holder classes, one per kind of value, and
 * gives each class a name(int) that turns a code back into its constant's name for logs. Every
 * name(int) passes its own class to the shared private lookup, which scans that class's public
 * static int fields by reflection and falls back to hex text. Within each nested class the values
 * are distinct, so a known code maps to exactly one name. The same number can appear in several
 * classes (0 is CREATING, STOPPED and LOW), so only the class that is asked tells which one is
 * meant.
 */
package net.midanex.sdk.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The integer codes exchanged with the native engine, with their names for logs.
 */
public final class NativeCodes {

    private NativeCodes() {
    }

    /**
     * The name of the int constant of the given class that has the code, or the code in hex.
     */
    private static String name(Class<?> codes, int code) {
        // getFields returns public fields only, inherited ones included; every constant in these
        // holder classes is declared public, so all of them are seen.
        for (Field field : codes.getFields()) {
            try {
                // The static check comes first so that getInt(null) is only called on static
                // fields, since an instance field would need an object. The first matching field's
                // name is returned at once: CallStatus.name(1) gives "ACTIVE".
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // getInt declares the checked IllegalAccessException; wrapping it in an unchecked
                // exception means neither name() nor its callers have to declare it.
                throw new IllegalStateException(e);
            }
        }
        // A code with no constant comes back as lower-case hex with a 0x prefix: 255 gives "0xff",
        // and -1 gives "0xffffffff" because toHexString treats the int as unsigned.
        return "0x" + Integer.toHexString(code);
    }

    /** How the application identifies itself when authenticating. */
    public static final class AuthType {
        /**
         * The only identity kind defined, and the value ArrayFilter.type returns for every
         * context.
         */
        public static final int PACKAGE_NAME = 1;

        public static String name(int code) {
            return NativeCodes.name(AuthType.class, code);
        }
    }

    /** Event families of the engine's event callback. */
    public static final class EventCommand {
        public static final int CONNECTION = 4352;
        public static final int BAD_CREDENTIALS = 4608;
        public static final int LOG = 5376;

        public static String name(int code) {
            return NativeCodes.name(EventCommand.class, code);
        }
    }

    /** Connection events. */
    public static final class EventParam {
        public static final int LINK_DOWN = 4368;
        public static final int USER_BOUND = 4384;
        public static final int RETRY = 4432;
        public static final int KEEP_ALIVE = 4448;
        public static final int FATAL_NETWORK_ERROR = 4515;
        public static final int SERVER_UNREACHABLE = 4516;
        public static final int AUTH_REQUEST = 4519;
        public static final int CONNECTED = 4544;
        public static final int CONNECT_FAILED = 4545;

        public static String name(int code) {
            return NativeCodes.name(EventParam.class, code);
        }
    }

    /** Call and media commands. */
    public static final class CallCommand {
        public static final int STATUS = 24832;
        public static final int INCOMING = 28928;
        public static final int TRANSFER = 29440;
        public static final int VIDEO_PROFILE = 37392;
        public static final int VIDEO_START = 37424;
        public static final int VIDEO_STOP = 37440;
        public static final int SHARE_START = 37635;
        public static final int SHARE_STOP = 37636;

        public static String name(int code) {
            return NativeCodes.name(CallCommand.class, code);
        }
    }

    /** States of a call. */
    public static final class CallStatus {
        public static final int CREATING = 0;
        public static final int ACTIVE = 1;
        public static final int ENDED = 2;

        public static String name(int code) {
            return NativeCodes.name(CallStatus.class, code);
        }
    }

    /** States of a media stream. */
    public static final class MediaStatus {
        public static final int STOPPED = 0;
        public static final int STARTED = 1;

        public static String name(int code) {
            return NativeCodes.name(MediaStatus.class, code);
        }
    }

    /** Video qualities. */
    public static final class VideoProfile {
        public static final int LOW = 0;
        public static final int MEDIUM = 1;
        public static final int HIGH = 2;

        public static String name(int code) {
            return NativeCodes.name(VideoProfile.class, code);
        }
    }

    /** Meeting point callback families. */
    public static final class MeetingPointCommand {
        public static final int CONFIG = 12288;
        public static final int CONTROL = 12304;

        public static String name(int code) {
            return NativeCodes.name(MeetingPointCommand.class, code);
        }
    }

    /** Meeting point configuration events. */
    public static final class MeetingPointConfig {
        public static final int CREATED = 0;
        public static final int DETAILS = 1;
        public static final int UPDATED = 2;
        public static final int DELETED = 3;

        public static String name(int code) {
            return NativeCodes.name(MeetingPointConfig.class, code);
        }
    }

    /**
     * Meeting point control events: 0 to 6 answer the command of the same code, 7 is one attendee of
     * a list, 8 to 10 are the lock states.
     */
    public static final class MeetingPointControl {
        /**
         * Codes 0 to 6 line up one for one with MeetingPointAction's HOST to INVITE, so a control
         * event's code names the command it answers. From 7 on the two tables differ: ATTENDEE is
         * 7 here, but 7 is LOCK there.
         */
        public static final int HOSTED = 0;
        public static final int JOINED = 1;
        public static final int ACCEPTED = 2;
        public static final int DENIED = 3;
        public static final int CANCELLED = 4;
        public static final int STOPPED = 5;
        public static final int INVITED = 6;
        public static final int ATTENDEE = 7;
        public static final int LOCKED = 8;
        public static final int AUTO_ACCEPT = 9;
        public static final int DEFAULT = 10;

        public static String name(int code) {
            return NativeCodes.name(MeetingPointControl.class, code);
        }
    }

    /** The meeting point command that failed: control commands by their code, the others from 256. */
    public static final class MeetingPointAction {
        public static final int HOST = 0;
        public static final int JOIN = 1;
        public static final int ACCEPT = 2;
        public static final int DENY = 3;
        public static final int CANCEL = 4;
        public static final int STOP = 5;
        public static final int INVITE = 6;
        public static final int LOCK = 7;
        public static final int AUTOACCEPT = 8;
        public static final int DEFAULT = 9;
        /**
         * LIST is 10 and JOIN_WITH_HASH skips ahead to 17, so 11 to 16 name nothing and print as
         * hex; 11, for example, prints as "0xb".
         */
        public static final int LIST = 10;
        public static final int JOIN_WITH_HASH = 17;
        /**
         * Starting the configuration commands at 256 keeps them clear of every control-command
         * code in the same table.
         */
        public static final int CREATE = 256;
        public static final int GET = 257;
        public static final int UPDATE = 258;
        public static final int DELETE = 259;

        public static String name(int code) {
            return NativeCodes.name(MeetingPointAction.class, code);
        }
    }

    /** Registration states of the user. */
    public static final class RegistrationStatus {
        public static final int UNREGISTERED = 0;
        public static final int REGISTERED = 1;

        public static String name(int code) {
            return NativeCodes.name(RegistrationStatus.class, code);
        }
    }
}
