/*
 * A WebView whose visible page is streamed as a screenshare while it is started. It follows the
 * same lifecycle as the other producers: onBind keeps the call and sink, onStart starts a
 * ScreenshareSender over this view, and onStop stops it. The sender treats WebViews specially by
 * undoing the scroll offset, so each frame shows the visible area rather than the top of the page.
 * The sender's callbacks update the stats overlay drawn over the page.
 */
package net.midanex.sdk.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

import net.midanex.sdk.Call;
import net.midanex.sdk.ScreenshareProducer;
import net.midanex.sdk.Sink;
import net.midanex.sdk.internal.screenshare.ScreenshareSender;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ViewUtils;

public class ScreenshareProducerWebView extends WebView implements ScreenshareProducer, ScreenshareSender.ScreenshareListener {
    private static final Logger log = Logger.get(Logger.Internal.SCREENSHARE_PRODUCER);

    private boolean isStarted;
    private String who;
    private final StatsOverlay debug;
    private Call call;
    private Sink.Screenshare sink;
    private ScreenshareSender handler;

    public ScreenshareProducerWebView(Context context) {
        super(context);
        debug = new StatsOverlay();
        init();
    }

    public ScreenshareProducerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        debug = new StatsOverlay();
        init();
    }

    public ScreenshareProducerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        debug = new StatsOverlay();
        init();
    }

    private void init() {
        if (isInEditMode()) return;

        this.who = ViewUtils.whoami(this);
        // The overlay is set up against this view so it can draw on it.
        debug.init(this);
    }

    /**
     * Enables/disabled debug overlay
     */
    public void setDebugEnabled(boolean debug) {
        if (log.d()) log.d("setDebugEnabled(%b) %s", debug, who);

        this.debug.setVisible(debug);
        invalidate();
    }

    /**
     * Returns true if debug overlay is enabled; false otherwise
     */
    public boolean isDebugEnabled() {
        return debug.isVisible();
    }

    // //////////////////////////////////////////////////////////////////
    //
    // ScreenshareProducer interface implementation
    //
    // //////////////////////////////////////////////////////////////////

    @Override
    public void onBind(Call call, Sink.Screenshare sink) {
        if (log.d()) log.d("onBind() %s", who);
        this.call = call;
        this.sink = sink;
        this.debug.onCallChanged(call);
    }

    @Override
    public void onStart() {
        if (log.d()) log.d("onStart() %s", who);
        // onBind must run before this, because the sender gets the sink stored there; capture
        // starts right away.
        this.isStarted = true;
        this.debug.enable();
        this.handler = new ScreenshareSender(this, sink);
        this.handler.setListener(this);
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onStop() {
        // Expects a prior onStart, which created the sender; stopping it ends the capture loop and
        // releases its bitmap on the sender thread.
        if (log.d()) log.d("onStop() %s", who);
        this.isStarted = false;
        this.debug.disable();
        this.handler.stop();
        this.handler = null;
        postInvalidate();
    }

    @Override
    public void onUnbind() {
        // A running sender is not stopped here and keeps the sink it got at start.
        if (log.d()) log.d("onUnbind() %s", who);
        this.sink = null;
        this.call = null;
        this.debug.reset();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // WebView draws in content coordinates offset by the scroll position, so translating by
        // that position pins the overlay to the visible area instead of letting it scroll with the
        // page.
        canvas.translate(getScrollX(), getScrollY());
        debug.draw(canvas);
        canvas.restore();
    }

    // //////////////////////////////////////////////////////////////////
    //
    // ScreenshareSender.ScreenshareListener interface implementation
    //
    // //////////////////////////////////////////////////////////////////

    @Override
    public void onScreenshareProducerSend() {
        // Called on the sender thread after a successful push, which is why postInvalidate is
        // used; a redraw is needed only while the overlay is visible.
        debug.onFrame(true);

        if (debug.isVisible()) {
            postInvalidate();
        }
    }

    @Override
    public void onScreenshareProducerSize(int width, int height, int scaledWidth, int scaledHeight) {
        // Main-thread callback for a scaled-down capture: the view size is the source, the scaled
        // size the stream.
        debug.setSourceSize(width, height);
        debug.setStreamSize(scaledWidth, scaledHeight, true);
    }

    @Override
    public void onScreenshareProducerSize(int width, int height) {
        // Frames go out at the view's own size.
        debug.setStreamSize(width, height, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        debug.setSceneSize(w, h);
    }
}
