package net.midanex.sdk;

/**
 * Produces the screen share of this device and pushes it to the sink it is bound to.
 */
public interface ScreenshareProducer {
    void onBind(Call call, Sink.Screenshare sink);

    void onStart();

    boolean isStarted();

    void onStop();

    void onUnbind();
}
