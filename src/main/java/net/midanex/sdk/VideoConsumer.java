package net.midanex.sdk;

/**
 * Shows the video of one participant of a call.
 */
public interface VideoConsumer {
    void onBind(Call call, Participant participant);

    Participant participant();

    void onStart();

    boolean isStarted();

    void onStop();

    void onUnbind();

    void onFrame(Frame frame);
}
