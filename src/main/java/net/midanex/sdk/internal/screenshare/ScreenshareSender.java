/*
 * Captures a View into a bitmap on the main thread about once a second and hands each frame to a
 * Screenshare sink on a background HandlerThread. The outer handler runs on the main looper and
 * handles captures. The inner FrameSendHandler runs on its own thread, pushes the frame, then
 * posts the next capture back to the main thread, so together they form one loop that the
 * constructor starts. The bitmap and canvas are reused across captures, are shared by both
 * threads, and are replaced only when the scaled size changes. stop() ends the loop, and the
 * background thread then frees the bitmap and quits.
 */
package net.midanex.sdk.internal.screenshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import net.midanex.sdk.Sink;
import net.midanex.sdk.util.Logger;

/**
 * Main-thread half of the capture loop; extending Handler lets it receive its own capture messages
 * on the main looper.
 */
public class ScreenshareSender extends Handler {
    private static final Logger logger = Logger.get(Logger.Internal.SCREEN_SHARE);

    /**
     * The size callbacks come from the main thread whenever the capture bitmap is allocated again;
     * the send callback comes from the sender thread after a successful push.
     */
    public interface ScreenshareListener {
        void onScreenshareProducerSize(int width, int height, int scaledWidth, int scaledHeight);
        void onScreenshareProducerSize(int width, int height);
        void onScreenshareProducerSend();
    }
    private final Sink.Screenshare sink;
    private ScreenshareListener listener;

    /**
     * Held weakly so the sender does not keep the view alive; once the reference is cleared,
     * captureFrame returns without rescheduling, which ends the loop.
     */
    private final WeakReference<View> viewRef;
    private final HandlerThread thread;
    private final FrameSendHandler senderHandler;
    /**
     * Set by stop() and checked by both handlers before capturing, sending and rescheduling.
     */
    private boolean stopped;
    /**
     * Reused capture target; the send handler compares each sent frame against it to decide
     * whether that frame must be recycled.
     */
    private Bitmap bitmap;
    private Canvas canvas;

    public ScreenshareSender(View view, Sink.Screenshare sink) {
        super(Looper.getMainLooper());
        this.sink = sink;
        this.viewRef = new WeakReference<>(view);
        thread = new HandlerThread("ScreenshareSenderHandlerThread");
        thread.start();
        senderHandler = new FrameSendHandler(thread.getLooper());
        // Queues the first capture; every later capture is scheduled by the send handler or by the
        // retry for a view that has not been laid out yet.
        sendEmptyMessage(WHAT_CAPTURE);
    }

    public void setListener(ScreenshareListener listener) {
        this.listener = listener;
    }

    /**
     * A second call returns at once. Pending captures and sends are dropped before WHAT_STOP is
     * queued, so cleanup runs on the sender thread after any push already in progress.
     */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        removeCallbacksAndMessages(null);
        senderHandler.removeCallbacksAndMessages(null);
        senderHandler.sendEmptyMessage(WHAT_STOP);
    }

    /**
     * Shares the value 1 with WHAT_SEND; the two never clash because each is sent only to its own
     * handler.
     */
    private static final int WHAT_CAPTURE = 1;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_CAPTURE:
                captureFrame();
                break;
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * Runs on the main thread, where View.draw must run. Locals are filled first, and the fields
     * are written back only once the bitmap and canvas are ready.
     */
    private synchronized void captureFrame() {
        if (stopped) {
            return;
        }

        Bitmap bitmap = this.bitmap;
        Canvas canvas = this.canvas;
        View view = viewRef.get();

        if (view == null) {
            return;
        }

        boolean isWebView = view instanceof WebView;

        int width = view.getWidth();
        int height = view.getHeight();
        int pixels = width * height;

        if (width <= 0 || height <= 0) {
            // not laid out yet: try again later, as nothing else schedules the next capture
            sendEmptyMessageDelayed(WHAT_CAPTURE, 1000L);
            return;
        }

        boolean overLimit = false;
        int scaledWidth = width;
        int scaledHeight = height;
        double scalingFactor = 1.0d;

        // frames larger than 2073600 pixels are scaled down
        if (pixels > 2073600) {
            // Example: if the factor were 0.75, 2560x1440 (3686400 px) would become 1920x1080. The
            // int casts truncate, so fractional sizes round down.
            scalingFactor = Sink.scalingFactor(width, height, 2073600);
            scaledWidth = (int) (width * scalingFactor);
            scaledHeight = (int) (height * scalingFactor);
            overLimit = true;
        }

        if (canvas == null) {
            canvas = new Canvas();
        }

        // A new bitmap is needed on the first frame and whenever the scaled size changes; the
        // listener hears about the size only in this case.
        if (bitmap == null || bitmap.getWidth() != scaledWidth || bitmap.getHeight() != scaledHeight) {
            if (bitmap != null) {
                bitmap.recycle();
            }

            if (overLimit) {
                if (logger.i()) {
                    logger.d("Screenshare exceed allowed size limit! %dx%d (%dpx) is greater than %dpx", width, height, pixels, 2073600);
                    logger.i("Scaling factor of %f will be applied -> %dx%d", scalingFactor, scaledWidth, scaledHeight);
                }

                if (listener != null) {
                    listener.onScreenshareProducerSize(width, height, scaledWidth, scaledHeight);
                }
            } else if (listener != null) {
                listener.onScreenshareProducerSize(scaledWidth, scaledHeight);
            }

            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            // Marks the frame as opaque.
            bitmap.setHasAlpha(false);
            canvas.setBitmap(bitmap);
        }

        if (isWebView) {
            canvas.save();
            // A WebView draws its content offset by its scroll position, so shifting back by that
            // amount puts the visible area at the origin. The shift is multiplied by the factor
            // because the scale applied after it affects later drawing but not this translation.
            canvas.translate(-view.getScrollX() * (float)scalingFactor, -view.getScrollY() * (float)scalingFactor);
        }

        if (scalingFactor < 1.0) {
            canvas.save();
            canvas.scale((float)scalingFactor, (float)scalingFactor);
        }

        view.draw(canvas);

        // The restores run in the reverse order of the saves, so the reused canvas starts the next
        // frame untransformed.
        if (scalingFactor < 1.0) {
            canvas.restore();
        }

        if (isWebView) {
            canvas.restore();
        }

        this.bitmap = bitmap;
        this.canvas = canvas;

        final FrameSendHandler senderHandler = this.senderHandler;
        // Drops a frame that is still waiting to be sent, so only the newest frame is queued.
        senderHandler.removeMessages(WHAT_SEND);
        if (!stopped) {
            // Removes any other pending capture, such as a retry, so that at most one capture is
            // scheduled.
            removeMessages(WHAT_CAPTURE);
            senderHandler.sendMessage(senderHandler.obtainMessage(WHAT_SEND, bitmap));
        }
    }

    //
    // frame sender thread
    //

    private static final int WHAT_SEND = 1;
    private static final int WHAT_STOP = 0;

    /**
     * Runs on the background thread; it pushes frames to the sink and decides when the next
     * capture happens.
     */
    private class FrameSendHandler extends Handler {
        public FrameSendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Frees the shared bitmap, lets the thread finish after this message, and drops
                // the view so no further capture can draw it.
                case WHAT_STOP:
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }

                    if (canvas != null) {
                        canvas = null;
                    }

                    thread.quit();

                    viewRef.clear();
                    break;
                case WHAT_SEND:
                    // Skips frames that were queued before stop() took effect.
                    if (stopped) {
                        break;
                    }

                    long uptime = SystemClock.elapsedRealtime();
                    Sink.Screenshare sink = ScreenshareSender.this.sink;
                    Bitmap bitmap = (Bitmap)msg.obj;

                    // The frame can already be recycled if the main thread replaced it after a
                    // resize.
                    if (bitmap == null || bitmap.isRecycled()) {
                        break;
                    }

                    boolean sent = sink.push(bitmap);

                    if (sent && ScreenshareSender.this.listener != null) {
                        ScreenshareSender.this.listener.onScreenshareProducerSend();
                    }

                    // A frame that is no longer the capture target was superseded by a resize, so
                    // it is freed here once pushed.
                    if (bitmap != ScreenshareSender.this.bitmap) {
                        bitmap.recycle();
                    }

                    if (stopped) {
                        break;
                    }

                    // Aims for one capture per second. If a successful push took 150 ms, the next
                    // capture comes in 850 ms, and a push over 1000 ms gives 0. A failed push
                    // waits the full second.
                    long delay = 1000L;

                    if (sent) {
                        long passed = SystemClock.elapsedRealtime() - uptime;
                        delay = Math.max(0, delay - passed);
                    }

                    // schedule the next capture on the main thread
                    ScreenshareSender.this.sendEmptyMessageDelayed(WHAT_CAPTURE, delay);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
