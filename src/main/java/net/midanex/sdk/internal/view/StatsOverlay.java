/*
 * Draws a text overlay for debugging onto a view's canvas: a label, a frames-per-second reading
 * with a cycling indicator character, frame sizes, and details of a bound participant. Callers
 * report frames through onFrame and sizes through the setters, and draw then stacks each present
 * line one text height below the one before. The fps text is recomputed inside draw at most once
 * per window of over a second. init must run first to set the paint and text size. reset clears
 * counters, sizes and the participant, but keeps the label, visibility and the enabled flag.
 */
package net.midanex.sdk.internal.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;
import net.midanex.sdk.util.ViewUtils;

public class StatsOverlay {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the fps text between windows; its chars array is a fixed target that draw copies into,
     * so no String is made per frame.
     */
    private final TextBuffer buffer = new TextBuffer(20);
    private float textSize;
    private String label;
    private String sourceSizeLine = null;
    private String sceneSizeLine = null;
    private String streamSizeLine = null;
    private String uidLine;
    private String pidLine;
    private Participant participant;
    private long frames;
    private long keyFrames;
    private long lastFpsTime;
    private int frameIndex;
    private boolean statsEnabled;
    private boolean visible;

    private static final char[] BAR_CHARS = new char[]{'\u2581', '\u2582', '\u2583', '\u2584', '\u2585', '\u2586', '\u2587', '\u2588', '\u2589', '\u258A', '\u258B', '\u258C', '\u258D', '\u258E', '\u258F', '\u258F', '\u258E', '\u258D', '\u258C', '\u258B', '\u258A', '\u2589', '\u2588', '\u2587', '\u2586', '\u2585', '\u2584', '\u2583', '\u2582', '\u2581'};

    public void init(View view) {
        this.label = ViewUtils.whoami(view);
        // 10sp in pixels, also used as the left margin and line step, so the nth drawn line sits
        // at y = n * textSize.
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, view.getResources().getDisplayMetrics());
        this.paint.setColor(0xFF00FF00);
        this.paint.setTextSize(textSize);
        this.paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
    }

    public void bindParticipant(Call call, Participant participant) {
        this.participant = participant;
        final String uid = participant.uid();
        // A null uid leaves no uid line, and draw skips it.
        this.uidLine = uid != null ? "uid: " + uid : null;
        this.pidLine = "pid: " + participant.id();
    }

    public void enable() {
        this.statsEnabled = true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void disable() {
        this.statsEnabled = false;
    }

    public void reset() {
        frameIndex = 0;
        frames = 0;
        keyFrames = 0;
        lastFpsTime = 0;
        sourceSizeLine = null;
        sceneSizeLine = null;
        streamSizeLine = null;
        buffer.clear();
        participant = null;
        uidLine = null;
        pidLine = null;
    }

    public void setSourceSize(int width, int height) {
        sourceSizeLine = "src: " + width + "x" + height;
    }

    public void setSceneSize(int width, int height) {
        sceneSizeLine = "scn: " + width + "x" + height;
    }

    public void setStreamSize(int width, int height, boolean send) {
        streamSizeLine = (send ? "snd" : "rcv") + ": " + width + "x" + height;
    }

    /**
     * frameIndex only picks the indicator character and is cleared by reset alone, while frames is
     * also zeroed by updateFps at the end of each window.
     */
    public void incrementFrames() {
        frameIndex++;
        frames++;
    }

    public void onCallChanged(Call call) {
    }

    public void onFrame(boolean isKeyFrame) {
        incrementFrames();
        if(isKeyFrame) {
            keyFrames++;
        }
    }

    /**
     * Example: 45 frames and 5 key frames over 1500 ms give round(30.0) = 30 and round(3.33) = 3,
     * so the buffer holds "fps: 30 [3]". Until more than 1000 ms have passed, the buffer and
     * counters stay as they are, so the last reading keeps showing.
     */
    private void updateFps() {
        final long now = SystemClock.elapsedRealtime();
        final long timeDeltaMs = now - lastFpsTime;
        if (timeDeltaMs > 1000) {
            buffer.clear();
            buffer.builder.append("fps: ").append(Math.round((frames * 1000f) / timeDeltaMs));
            if (keyFrames > 0) {
                buffer.builder.append(" [").append(Math.round((keyFrames * 1000f) / timeDeltaMs)).append("]");
            }
            frames = 0;
            keyFrames = 0;
            lastFpsTime = now;
        }
    }

    public synchronized void draw(Canvas canvas) {

        if(!visible) {
            return;
        }

        int index = 0;

        if (label != null) {
            canvas.drawText(label, textSize, textSize * (++index), paint);
        }

        if (!statsEnabled) {
            return;
        }
        updateFps();
        // Marks the end of the fps text so the indicator appended next can be removed by restore,
        // stopping characters from piling up across frames; the buffer is empty until the first
        // window closes.
        if (buffer.markLength() > 0) {
            buffer.builder.append(' ').append(BAR_CHARS[frameIndex % BAR_CHARS.length]);
            // Copies into the reusable array for the char[] overload of drawText.
            buffer.builder.getChars(0, buffer.builder.length(), buffer.chars, 0);
            canvas.drawText(buffer.chars, 0, buffer.builder.length(), textSize, textSize * (++index), paint);
            buffer.restore();
        }

        if (sceneSizeLine != null) {
            canvas.drawText(sceneSizeLine, textSize, textSize * (++index), paint);
        }

        if (sourceSizeLine != null) {
            canvas.drawText(sourceSizeLine, textSize, textSize * (++index), paint);
        }

        if (streamSizeLine != null) {
            canvas.drawText(streamSizeLine, textSize, textSize * (++index), paint);
        }

        // Reads the field once so every later use in this call sees the same participant.
        final Participant participant = this.participant;
        if (participant == null) {
            return;
        }

        if (pidLine != null) {
            canvas.drawText(pidLine, textSize, textSize * (++index), paint);
        }

        if (uidLine != null) {
            canvas.drawText(uidLine, textSize, textSize * (++index), paint);
        }

        final String displayName = participant.displayName();
        if (displayName != null) {
            canvas.drawText(displayName, textSize, textSize * (++index), paint);
        }

        if (!participant.isSendingVideo()) {
            // Uses index + 1 without advancing, as nothing is drawn after it.
            canvas.drawText("no video", textSize, textSize * (index + 1), paint);
        }
    }

    /**
     * StringBuilder with a saved length so text appended after markLength can be dropped by
     * restore.
     */
    private static class TextBuffer {
        final StringBuilder builder;
        final char[] chars;
        private int mark;

        private TextBuffer(int size) {
            builder = new StringBuilder(size);
            chars = new char[size];
        }

        void clear() {
            builder.setLength(0);
        }

        void restore() {
            builder.setLength(mark);
        }

        // Remembers the current length so restore() can drop text appended afterwards
        int markLength() {
            return mark = builder.length();
        }
    }

}
