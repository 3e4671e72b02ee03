/*
 * Overrides only draw: it shifts the canvas so the drawable's vertical centre meets the line's,
 * and leaves measurement to ImageSpan.
 */
package com.belremex.qebase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the text line rather than on its baseline.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Example: top 0, bottom 40 and bounds 0..24 give 20 - 12 = 8, so the drawable covers
        // 8..32 of the 40-pixel line.
        int transY = (top + bottom) / 2 - (d.getBounds().top + d.getBounds().bottom) / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
