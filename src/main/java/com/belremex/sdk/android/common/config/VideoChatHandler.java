package com.belremex.sdk.android.common.config;

import android.app.Activity;

/**
 * Names the activity that starts a video chat, so the SDK needs no dependency on it.
 */
public interface VideoChatHandler {
    Activity getVideoChatActivity();
}
