/*
 * A single static slot: it returns whatever handler was set last, and null until
 * setVideoChatHandler is first called.
 */
package com.belremex.sdk.android.common.config;

/**
 * Holds the video-chat handler the application registers.
 */
public class VideoChatConfigurator {
    private static VideoChatHandler videoChatHandler;

    public static VideoChatHandler getVideoChatHandler() {
        return videoChatHandler;
    }

    public static void setVideoChatHandler(VideoChatHandler handler) {
        videoChatHandler = handler;
    }
}
