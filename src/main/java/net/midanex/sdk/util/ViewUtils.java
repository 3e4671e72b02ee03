package net.midanex.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Measuring, scaling and drawing helpers shared by the SDK's views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A short label of a view for logs and the debug overlay, e.g. "VideoConsumerView@1a2b3c".
     */
    public static String whoami(View view) {
        return view.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(view));
    }

    /**
     * The size a view takes to show content of the given size under the given measure specs.
     */
    public static Dimension getMeasuredDimension(int widthMeasureSpec, int heightMeasureSpec, int contentWidth, int contentHeight) {
        return new Dimension(View.resolveSize(contentWidth, widthMeasureSpec), View.resolveSize(contentHeight, heightMeasureSpec));
    }

    /**
     * Sets dst to where a source of srcWidth x srcHeight is drawn in a view of viewWidth x viewHeight.
     */
    public static void applyScalingTo(ScaleType scaleType, RectF dst, int srcWidth, int srcHeight, int viewWidth, int viewHeight) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            dst.setEmpty();
            return;
        }
        // FIT: the smaller ratio keeps the whole source inside the view
        float scale = Math.min(viewWidth / (float) srcWidth, viewHeight / (float) srcHeight);
        float width = srcWidth * scale;
        float height = srcHeight * scale;
        float left = (viewWidth - width) / 2f;
        float top = (viewHeight - height) / 2f;
        dst.set(left, top, left + width, top + height);
    }

    /**
     * Draws the bitmap unless it is null or already recycled.
     */
    public static void safeDrawBitmap(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, src, dst, paint);
    }
}
