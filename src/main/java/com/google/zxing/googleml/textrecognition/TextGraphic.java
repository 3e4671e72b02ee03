/*
 * Draws one recognized text element on the overlay as a white outlined rectangle around its
 * bounding box, with the element's text drawn at the rectangle's lower-left corner, both mapped to
 * view coordinates.
 */
package com.google.zxing.googleml.textrecognition;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.mlkit.vision.text.Text;
import com.google.zxing.googleml.GraphicOverlay;

public class TextGraphic extends GraphicOverlay.Graphic {

  private static final int TEXT_COLOR = Color.WHITE;
  private static final float TEXT_SIZE = 54.0f;
  private static final float STROKE_WIDTH = 4.0f;

  private final Paint rectPaint;
  private final Paint textPaint;
  private final Text.Element text;

  /**
   * The element is kept by reference and read on each draw, so a null element is accepted here and
   * fails only when drawn.
   */
  TextGraphic(GraphicOverlay overlay, Text.Element text) {

    super(overlay);

    this.text = text;

    rectPaint = new Paint();
    rectPaint.setColor(TEXT_COLOR);
    rectPaint.setStyle(Paint.Style.STROKE);
    rectPaint.setStrokeWidth(STROKE_WIDTH);

    textPaint = new Paint();
    textPaint.setColor(TEXT_COLOR);
    textPaint.setTextSize(TEXT_SIZE);
    // Redraw the overlay, as this graphic has been added.
    postInvalidate();
  }

  /** Draws the text element's bounding box and text on the supplied canvas. */
  @Override
  public void draw(Canvas canvas) {
    if (text == null) {
      throw new IllegalStateException("Attempting to draw a null text.");
    }

    RectF rectF = new RectF(text.getBoundingBox());

    // Each edge is mapped separately through the overlay's translate helpers, which turn image
    // coordinates into canvas coordinates.
    rectF.left = translateX(rectF.left);
    rectF.top = translateY(rectF.top);
    rectF.right = translateX(rectF.right);
    rectF.bottom = translateY(rectF.bottom);
    canvas.drawRect(rectF, rectPaint);
    // The text starts at the box's left edge, with its baseline on the box's bottom edge.
    canvas.drawText(text.getText(), rectF.left, rectF.bottom, textPaint);
  }
}
