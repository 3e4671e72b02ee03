/*
 * Stand-in for barteksc's PDFView (a native PDF renderer, not served): a plain View that reads the PDF's bytes far
 * enough to count its pages (its "/Type /Page" objects) and shows "PDF loaded: N pages".
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private String text = "";

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(text, getPaddingLeft(), getPaddingTop() - paint.ascent(), paint);
    }

    private void load(byte[] bytes) {
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        pageCount = 0;
        if (content.startsWith("%PDF")) {
            // Counts page objects in the raw bytes and draws one text line; the library renders
            // the pages.
            for (Matcher m = PAGE.matcher(content); m.find(); ) pageCount++;
            text = "PDF loaded: " + pageCount + (pageCount == 1 ? " page" : " pages");
        } else {
            text = "Not a PDF document";
        }
        setContentDescription(text);
        invalidate();
    }

    public class Configurator {

        private final byte[] bytes;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * The page is ignored, unlike the library, where it picks the page shown first.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public void load() {
            PDFView.this.load(bytes);
        }
    }
}
