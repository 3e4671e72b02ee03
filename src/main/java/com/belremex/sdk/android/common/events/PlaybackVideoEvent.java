/*
 * Data-less event whose type tag is PLAY_VIDEO, not a playback-named constant.
 */
package com.belremex.sdk.android.common.events;

public class PlaybackVideoEvent implements MainThreadEvent {
    @Override
    public EventType getType() {
        return EventType.PLAY_VIDEO;
    }
}
