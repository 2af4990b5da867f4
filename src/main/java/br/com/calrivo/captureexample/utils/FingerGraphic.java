/*
 * Draws the latest finger detections over the camera preview. Each rectangle gets a dot at its
 * centre, its array index as a label and a translucent oval inside its box, all in one colour.
 * updateFingerRects swaps the rectangle array and colour, then posts a redraw, and draw maps each
 * rectangle from image to view coordinates with the overlay's translate and scale helpers.
 */
package br.com.calrivo.captureexample.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Graphic instance for rendering detected finger positions within an associated
 * graphic overlay view.
 */
public class FingerGraphic extends GraphicOverlay.Graphic {
    private static final float FINGER_POSITION_RADIUS = 10.0f;
    private static final float ID_TEXT_SIZE = 40.0f;
    private static final float ID_Y_OFFSET = 50.0f;
    private static final float ID_X_OFFSET = -50.0f;
    private static final float BOX_STROKE_WIDTH = 5.0f;

    private Paint mFingerPositionPaint;
    private Paint mIdPaint;
    private Paint mBoxPaint;

    private Rect[] fingersRects = null;
    private String message = "";

    /**
     * The colour used for every element of the current frame, replaced on each update.
     */
    public int mCurrentColor;

    private Paint mMessagePaint;

    public FingerGraphic(GraphicOverlay overlay) {
        super(overlay);

        mFingerPositionPaint = new Paint();
        mIdPaint = new Paint();
        mIdPaint.setTextSize(ID_TEXT_SIZE);

        mBoxPaint = new Paint();
        mBoxPaint.setStyle(Paint.Style.FILL);
        mBoxPaint.setStrokeWidth(BOX_STROKE_WIDTH);

        mMessagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMessagePaint.setTextAlign(Paint.Align.CENTER);
        mMessagePaint.setStyle(Paint.Style.FILL);
        mMessagePaint.setTextSize(35.0f);
    }

    public void setStatusMessage(String message) {
        this.message = message;
    }

    /**
     * Updates the finger rectangles from the most recent frame and triggers a redraw of the overlay.
     */
    public void updateFingerRects(Rect[] rects, int color) {
        // The array is stored by reference, and null clears the drawing.
        fingersRects = rects;
        mCurrentColor = color;
        postInvalidate();
    }

    /**
     * Draws the finger annotations on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect fingerRect;

        // Before the first update, or after a null update, nothing is drawn.
        if(fingersRects == null) return;
        for (int i = 0; i < fingersRects.length; i++) {
            fingerRect = fingersRects[i];

            float x = translateX(fingerRect.centerX());
            float y = translateY(fingerRect.centerY());

            mFingerPositionPaint.setColor(mCurrentColor);
            canvas.drawCircle(x, y, FINGER_POSITION_RADIUS, mFingerPositionPaint);

            mIdPaint.setColor(mCurrentColor);
            // The label is the index in the array, drawn 50 pixels left of and 50 pixels below the
            // centre dot.
            canvas.drawText("id: " + String.valueOf(i), x + ID_X_OFFSET, y + ID_Y_OFFSET, mIdPaint);

            mBoxPaint.setColor(mCurrentColor);
            // Alpha is set after setColor, because setColor also replaces alpha. 50 out of 255
            // keeps the oval faint.
            mBoxPaint.setAlpha(50);

            // Half the box size is scaled to view units and spread around the translated centre,
            // so a 100-pixel-wide box gives a 50-pixel half width before scaling.
            float xOffset = scaleX((fingerRect.right - fingerRect.left) / 2.0f);
            float yOffset = scaleY((fingerRect.top - fingerRect.bottom) / 2.0f);
            float left = x - xOffset;
            float top = y - yOffset;
            float right = x + xOffset;
            float bottom = y + yOffset;

            // Oval inset inside the finger box
            float insetX = (right - left) / 6;
            float insetY = (bottom - top) / 4;

            // A box 120 wide and 80 tall loses 20 on each side and 20 at top and bottom, leaving
            // an oval 80 by 40.
            canvas.drawOval(new RectF(left + insetX, top + insetY, right - insetX, bottom - insetY), mBoxPaint);
        }
    }
}
