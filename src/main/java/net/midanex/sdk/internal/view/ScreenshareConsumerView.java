/*
 * Displays remote screenshare frames. onFrame stores the latest bitmap, and measuring and drawing
 * scale it into the view according to the ScaleType. Changes reach the UI thread through post and
 * postInvalidate. A frame with a new size triggers a remeasure, a new destination rectangle and a
 * redraw, while a same-size frame only redraws. Unbinding drops the bitmap, so the view then
 * measures and draws as empty.
 */
package net.midanex.sdk.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.ScreenshareConsumer;
import net.midanex.sdk.util.Dimension;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ScaleType;
import net.midanex.sdk.util.ViewUtils;

public class ScreenshareConsumerView extends View implements ScreenshareConsumer {
    private static final Logger log = Logger.get(Logger.Internal.SCREENSHARE_CONSUMER);

    private final Paint bitmapPaint;
    /**
     * Destination rectangle in view coordinates; updateScaling computes it from the bitmap and
     * view sizes, and onDraw uses it.
     */
    private final RectF dst;

    private boolean isStarted;
    private String who;
    private Call call;

    private ScaleType scaleType;
    /**
     * Latest received frame; it is replaced on every onFrame and also decides the measured size.
     */
    private Bitmap bitmap;

    /**
     * Runs on the UI thread through post. It recomputes dst first so that the relayout and redraw
     * use the new frame size.
     */
    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            updateScaling();
            requestLayout();
            invalidate();
        }
    };

    private final StatsOverlay debug;

    public ScreenshareConsumerView(Context context) {
        super(context);
        bitmapPaint = new Paint();
        debug = new StatsOverlay();
        dst = new RectF();
        scaleType = ScaleType.FIT;
        init();
    }

    public ScreenshareConsumerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint = new Paint();
        debug = new StatsOverlay();
        dst = new RectF();
        scaleType = ScaleType.FIT;
        init();
    }

    public ScreenshareConsumerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmapPaint = new Paint();
        debug = new StatsOverlay();
        dst = new RectF();
        scaleType = ScaleType.FIT;
        init();
    }

    private void init() {
        // Returns early in the layout editor, leaving who unset and the overlay uninitialised.
        if (isInEditMode()) return;

        this.who = ViewUtils.whoami(this);

        // Bitmap edges are not antialiased; filtering while scaling is switched separately by
        // setFilterBitmap.
        bitmapPaint.setAntiAlias(false);
        debug.init(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap bitmap = this.bitmap;

        // With no frame the view measures like a plain View; otherwise the frame size is the
        // content size, resolved against the measure specs.
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        Dimension measured = ViewUtils.getMeasuredDimension(widthMeasureSpec, heightMeasureSpec, bitmap.getWidth(), bitmap.getHeight());
        setMeasuredDimension(measured.width, measured.height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        debug.setSceneSize(w, h);
        // dst depends on the view size, so a size change must recompute it.
        updateScaling();
    }

    private void postRequestLayout() {
        post(requestLayoutRunnable);
    }

    // //////////////////////////////////////////////////////////////////
    //
    // scaling
    // 
    // //////////////////////////////////////////////////////////////////

    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Changing the mode only moves dst and leaves the measured size alone, so a redraw is enough.
     */
    public void setScaleType(ScaleType scaleType) {
        if (log.d()) log.d("setScaleType(%s) %s", scaleType, who);

        this.scaleType = scaleType;
        updateScaling();
        invalidate();
    }

    // //////////////////////////////////////////////////////////////////
    //
    // bitmap painting parameter
    //
    // //////////////////////////////////////////////////////////////////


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

    /**
     * Enables or disabled filtering when bitmap gets transformed to match desired dimension
     */
    public void setFilterBitmap(boolean flag) {
        if (log.d()) log.d("setFilterBitmap(%b) %s", flag, who);

        bitmapPaint.setFilterBitmap(flag);
        invalidate();
    }

    /**
     * Either filtering of the bitmap is enabled when scaled or not.
     */
    public boolean isFilterBitmap() {
        return bitmapPaint.isFilterBitmap();
    }

    // //////////////////////////////////////////////////////////////////
    //
    // ScreenshareConsumer interface implementation
    //
    // //////////////////////////////////////////////////////////////////

    @Override
    public void onBind(Call call) {
        if (log.d()) log.d("onBind() %s", who);
        this.call = call;
        debug.onCallChanged(call);
        postInvalidate();
    }

    @Override
    public void onStart() {
        if (log.d()) log.d("onStart() %s", who);
        this.isStarted = true;
        debug.enable();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onStop() {
        if (log.d()) log.d("onStop() %s", who);
        this.isStarted = false;
        debug.disable();
        postInvalidate();
    }

    @Override
    public void onUnbind() {
        if (log.d()) log.d("onUnbind() %s", who);
        this.call = null;
        // Drops the frame and empties dst; the posted relayout then measures the view as having no
        // frame.
        this.bitmap = null;
        this.dst.setEmpty();
        this.debug.reset();
        postRequestLayout();
        postInvalidate();
    }

    @Override
    public void onFrame(Frame frame) {
        debug.incrementFrames();

        // The old frame's size is compared with the new one to choose between a relayout and a
        // plain redraw.
        Bitmap current = this.bitmap;
        Bitmap next = frame.bitmap;

        int width = next.getWidth();
        int height = next.getHeight();

        this.bitmap = next;

        // Example: 1280x720 followed by 1280x720 only redraws. The first frame, or a switch to
        // 1920x1080, reports the new stream size and posts the relayout, which works from
        // whichever thread calls onFrame.
        if (current == null || current.getWidth() != width || current.getHeight() != height) {
            debug.setStreamSize(width, height, false);
            postRequestLayout();
        } else {
            postInvalidate();
        }
    }

    // //////////////////////////////////////////////////////////////////
    //
    // drawing
    //
    // //////////////////////////////////////////////////////////////////

    private void updateScaling() {
        Bitmap bitmap = this.bitmap;

        // Before the first frame dst is left unchanged, which is empty after construction or
        // onUnbind.
        if (bitmap == null) {
            return;
        }

        ViewUtils.applyScalingTo(scaleType, dst, bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ViewUtils.safeDrawBitmap(canvas, bitmap, null, dst, bitmapPaint);
        // The overlay is drawn after the bitmap so it stays on top.
        debug.draw(canvas);
    }
}
