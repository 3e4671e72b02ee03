package com.belremex.sdk.android.uivideochat.handler;

import com.belremex.sdk.android.uivideochat.activity.VideoChatPromptActivity;

/**
 * Implements the VideoChatHandler interface to provide the activity used to start video chat.
 * This separates the dependency between the SDK and the video chat activity.
 */
public class VideoChatHandler implements com.belremex.sdk.android.common.config.VideoChatHandler
{
    /**
     * Returns the VideoChatPromptActivity
     * @return {VideoChatPromptActivity}.
     */
    @Override
    public VideoChatPromptActivity getVideoChatActivity(  )
    {
        // A new instance is returned on every call, so the SDK gets the activity without depending
        // on this module.
        return new VideoChatPromptActivity();
    }
}
