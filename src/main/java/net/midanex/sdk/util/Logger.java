package net.midanex.sdk.util;

import android.util.Log;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's loggers, one per {@link Internal} area, writing to the Android log under "Rtcc/AREA".
 * Levels are the {@link Log} priorities; a message is only formatted when arguments are given.
 */
public final class Logger {

    /**
     * The areas of the SDK that log.
     */
    public enum Internal {
        ENGINE, NATIVE, MEETING_POINT, DATA_CHANNEL, CACHE, VIDEO_CONSUMER, SCREENSHARE_CONSUMER, SCREENSHARE_PRODUCER, SCREEN_SHARE
    }

    /**
     * Told when the level of a logger changes.
     */
    public interface Listener {
        void onLoggerLevelChanged(Logger logger, int level);
    }

    private static final Map<Internal, Logger> loggers = new EnumMap<>(Internal.class);

    private final String tag;
    private final int level = Log.INFO;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private Logger(Internal area) {
        this.tag = "Rtcc/" + area.name();
    }

    public static synchronized Logger get(Internal area) {
        Logger logger = loggers.get(area);
        if (logger == null) {
            logger = new Logger(area);
            loggers.put(area, logger);
        }
        return logger;
    }

    public int getLevel() {
        return level;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean d() {
        return level <= Log.DEBUG;
    }

    public boolean i() {
        return level <= Log.INFO;
    }

    public void d(String format, Object... args) {
        log(Log.DEBUG, format, args);
    }

    public void i(String format, Object... args) {
        log(Log.INFO, format, args);
    }

    public void w(String format, Object... args) {
        log(Log.WARN, format, args);
    }

    public void e(String format, Object... args) {
        log(Log.ERROR, format, args);
    }

    private void log(int priority, String format, Object... args) {
        if (priority < level) {
            return;
        }
        Log.println(priority, tag, args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args));
    }
}
