package net.midanex.sdk;

/**
 * Shows the screen share received in a call.
 */
public interface ScreenshareConsumer {
    void onBind(Call call);

    void onStart();

    boolean isStarted();

    void onStop();

    void onUnbind();

    void onFrame(Frame frame);
}
