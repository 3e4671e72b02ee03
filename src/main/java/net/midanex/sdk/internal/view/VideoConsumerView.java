/*
 * Shows live video as an Android view: it accepts frames through the VideoConsumer callbacks and
 * draws the latest bitmap, scaled into a destination rectangle, with a stats overlay on top. The
 * call order is onBind (call and participant), then onStart/onStop (started flag and overlay
 * counting), then onFrame (swaps in each new bitmap), then onUnbind (clears everything). When a
 * frame's size differs from the previous one, the rectangle is recomputed and a layout pass is
 * posted. Otherwise only a redraw is posted. Work triggered from callbacks reaches the UI through
 * post and postInvalidate.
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
import net.midanex.sdk.Participant;
import net.midanex.sdk.VideoConsumer;
import net.midanex.sdk.util.Dimension;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.ScaleType;
import net.midanex.sdk.util.ViewUtils;

/**
 * {@link VideoConsumer} that draws the received frames as a {@link View}.
 */
public class VideoConsumerView extends View implements VideoConsumer {
    private static final Logger log = Logger.get(Logger.Internal.VIDEO_CONSUMER);

    private final Paint bitmapPaint = new Paint();
    /**
     * Rectangle in view coordinates that receives the bitmap. updateScaling recomputes it from the
     * scale type, the bitmap size and the view size, and it is emptied on unbind.
     */
    private final RectF dst = new RectF();
    private final StatsOverlay statsOverlay;

    private Participant participant;
    private boolean isStarted;
    private ScaleType scaleType = ScaleType.FIT;
    /**
     * Latest frame. It is null before the first frame and after unbind, in which case onMeasure
     * uses the default measurement and updateScaling leaves dst unchanged.
     */
    private Bitmap bitmap;
    private Call call;
    private String who;

    public VideoConsumerView(Context context) {
        super(context);
        statsOverlay = new StatsOverlay();
        init();
    }

    public VideoConsumerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        statsOverlay = new StatsOverlay();
        init();
    }

    public VideoConsumerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        statsOverlay = new StatsOverlay();
        init();
    }

    private void init() {
        // In the layout editor, setup is skipped, so who stays null and the overlay is not
        // initialized.
        if (isInEditMode()) {
            return;
        }
        who = ViewUtils.whoami(this);
        bitmapPaint.setAntiAlias(false);
        statsOverlay.init(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // local copy: the field may be replaced from another thread
        Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Measured size follows the bitmap's pixel dimensions within the given measure specs.
            Dimension dimension = ViewUtils.getMeasuredDimension(widthMeasureSpec, heightMeasureSpec, bitmap.getWidth(), bitmap.getHeight());
            setMeasuredDimension(dimension.width, dimension.height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        statsOverlay.setSceneSize(w, h);
        // New view bounds mean dst must be recomputed, or the bitmap would keep the old scaling.
        updateScaling();
    }

    private void postRequestLayout() {
        post(requestLayoutRunnable);
    }

    /**
     * requestLayout makes onMeasure re-read the bitmap size, and invalidate redraws it. Both run
     * on the UI thread via post.
     */
    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
            invalidate();
        }
    };

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (log.d()) log.d("setScaleType(%s) %s", scaleType, who);
        this.scaleType = scaleType;
        // With no bitmap yet, updateScaling does nothing, and the new type is applied when the
        // first frame arrives.
        updateScaling();
        invalidate();
    }

    public void setDebugEnabled(boolean enabled) {
        if (log.d()) log.d("setDebugEnabled(%b) %s", enabled, who);
        statsOverlay.setVisible(enabled);
        invalidate();
    }

    public boolean isDebugEnabled() {
        return statsOverlay.isVisible();
    }

    public void setFilterBitmap(boolean value) {
        if (log.d()) log.d("setFilterBitmap(%b) %s", value, who);
        bitmapPaint.setFilterBitmap(value);
        invalidate();
    }

    public boolean isFilterBitmap() {
        return bitmapPaint.isFilterBitmap();
    }

    @Override
    public void onBind(Call call, Participant participant) {
        if (log.d()) log.d("onBind(%d) %s", participant.id(), who);
        this.call = call;
        this.participant = participant;
        statsOverlay.bindParticipant(call, participant);
        // postInvalidate can be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    public Participant participant() {
        return participant;
    }

    @Override
    public void onStart() {
        if (log.d()) log.d("onStart() %s", who);
        isStarted = true;
        statsOverlay.enable();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onStop() {
        if (log.d()) log.d("onStop() %s", who);
        isStarted = false;
        statsOverlay.disable();
        postInvalidate();
    }

    @Override
    public void onUnbind() {
        if (log.d()) log.d("onUnbind() %s", who);
        call = null;
        participant = null;
        // With the bitmap cleared, the next frame counts as a size change, so dst and layout are
        // rebuilt. The posted layout measures without a bitmap.
        bitmap = null;
        dst.setEmpty();
        statsOverlay.reset();
        postRequestLayout();
        postInvalidate();
    }

    @Override
    public void onFrame(Frame frame) {
        statsOverlay.incrementFrames();
        final Bitmap oldBitmap = bitmap;

        final Bitmap newFrame = frame.bitmap;
        final int width = newFrame.getWidth();
        final int height = newFrame.getHeight();

        bitmap = newFrame;

        // For example, going from 640x480 to 1280x720 updates the overlay stream size, recomputes
        // dst and posts a layout. Staying at 640x480 only redraws. The first frame after bind or
        // unbind has no old bitmap, so it takes the layout path.
        if (oldBitmap == null || oldBitmap.getWidth() != width || oldBitmap.getHeight() != height) {
            statsOverlay.setStreamSize(width, height, false);
            updateScaling();
            postRequestLayout();
        } else {
            postInvalidate();
        }
    }

    private void updateScaling() {
        Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }
        // Uses the current view size, which is 0x0 before the first layout. onSizeChanged
        // recomputes dst once the real size is known.
        ViewUtils.applyScalingTo(scaleType, dst, bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ViewUtils.safeDrawBitmap(canvas, bitmap, null, dst, bitmapPaint);

        // The overlay is drawn after the bitmap so it appears on top.
        statsOverlay.draw(canvas);
    }
}
