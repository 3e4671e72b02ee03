package com.google.zxing.googleml;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view laid over the camera preview, at the size of the frames, on which graphics of the
 * recognised items are drawn.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A shape drawn on the overlay, in the frame's coordinates.
     */
    public abstract static class Graphic {

        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** An x of the frame in the overlay's coordinates. */
        public float translateX(float x) {
            return x;
        }

        /** A y of the frame in the overlay's coordinates. */
        public float translateY(float y) {
            return y;
        }

        /** Redraws the overlay. */
        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }
}
