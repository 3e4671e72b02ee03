package net.midanex.sdk;

import java.util.Objects;

import net.midanex.sdk.internal.NativeCodes;
import net.midanex.sdk.util.Logger;

/**
 * A user connected through {@link Rtcc#connect(Builder)}: an {@link Internal} user with a token, a
 * {@link SixDigits} user with a PIN, or an {@link External} user with a uid.
 */
public abstract class User {

    private static final Logger log = Logger.get(Logger.Internal.ENGINE);

    private final String appid;
    private final String hap;
    private final String requestedDisplayName;
    private String displayName;
    private String ip;
    private Rtcc rtcc;
    private Status status = Status.UNBOUND;

    User(Builder<?, ?> builder) {
        this.appid = Objects.requireNonNull(builder.appid, "[appid] must not be null");
        this.hap = builder.hap;
        this.requestedDisplayName = builder.displayName;
    }

    static User with(Builder<?, ?> builder) {
        return builder.build();
    }

    public String appid() {
        return appid;
    }

    /**
     * The access point path asked for, or null for the default one.
     */
    public String hap() {
        return hap;
    }

    /**
     * The uid of the user, or null while the cloud has not told it.
     */
    public String uid() {
        return null;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * The local address the access point reported, or null.
     */
    public String ip() {
        return ip;
    }

    /**
     * The {@link Rtcc} the engine bound this user to, or null.
     */
    public Rtcc rtcc() {
        return rtcc;
    }

    public Status status() {
        return status;
    }

    void onBind(Rtcc rtcc) {
        this.rtcc = rtcc;
        this.status = Status.BOUND;
    }

    void onUnbind() {
        this.rtcc = null;
        this.status = Status.UNBOUND;
    }

    void displayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The display name asked for in the builder, else the uid.
     */
    void updateDisplayName() {
        this.displayName = requestedDisplayName != null ? requestedDisplayName : uid();
    }

    void ip(String ip) {
        this.ip = ip;
    }

    void handleRegistration(int status, int contactCount) {
        log.d("handleRegistration(status=%s, contacts=%d)", NativeCodes.RegistrationStatus.name(status), contactCount);
        if (rtcc != null) {
            this.status = status == NativeCodes.RegistrationStatus.REGISTERED ? Status.REGISTERED : Status.BOUND;
        }
    }

    /**
     * The state of a user: bound to the engine once authenticated, registered once reachable.
     */
    public enum Status {
        UNBOUND,
        BOUND,
        REGISTERED
    }

    /**
     * Builds a user of kind U; B is the builder's own type, so that its setters chain.
     */
    public abstract static class Builder<U extends User, B extends Builder<U, B>> {
        String appid;
        String hap;
        String displayName;

        abstract U build();

        @SuppressWarnings("unchecked")
        public B appid(String appid) {
            this.appid = appid;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B hap(String hap) {
            this.hap = hap;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B displayName(String displayName) {
            this.displayName = displayName;
            return (B) this;
        }

        @Override
        public String toString() {
            return getClass().getName() + "{appid=" + appid + ", hap=" + hap + ", displayName=" + displayName + "}";
        }
    }

    /**
     * A user authenticated by a token of the application's server.
     */
    public static class Internal extends User {
        private final String token;

        Internal(Builder builder) {
            super(builder);
            this.token = builder.token;
        }

        public String token() {
            return token;
        }

        public static class Builder extends User.Builder<Internal, Builder> {
            String token;

            public Builder token(String token) {
                this.token = token;
                return this;
            }

            @Override
            Internal build() {
                return new Internal(this);
            }
        }
    }

    /**
     * A user authenticated by a six-digit PIN within a domain suffix.
     */
    public static class SixDigits extends User {
        private final String pin;
        private final String suffix;

        SixDigits(Builder builder) {
            super(builder);
            this.pin = builder.pin;
            this.suffix = builder.suffix;
        }

        public String pin() {
            return pin;
        }

        public String suffix() {
            return suffix;
        }

        public static class Builder extends User.Builder<SixDigits, Builder> {
            String pin;
            String suffix;

            public Builder pin(String pin, String suffix) {
                this.pin = pin;
                this.suffix = suffix;
                return this;
            }

            @Override
            SixDigits build() {
                return new SixDigits(this);
            }
        }
    }

    /**
     * A user known to the application by its own uid within a domain suffix.
     */
    public static class External extends User {
        private final String uid;
        private final String suffix;

        External(Builder builder) {
            super(builder);
            this.uid = builder.uid;
            this.suffix = builder.suffix;
        }

        @Override
        public String uid() {
            return uid;
        }

        public String suffix() {
            return suffix;
        }

        public static class Builder extends User.Builder<External, Builder> {
            String uid;
            String suffix;

            public Builder uid(String uid, String suffix) {
                this.uid = uid;
                this.suffix = suffix;
                return this;
            }

            @Override
            External build() {
                return new External(this);
            }
        }
    }
}
