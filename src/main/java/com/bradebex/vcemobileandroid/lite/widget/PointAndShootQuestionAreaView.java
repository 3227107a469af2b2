/*
 * Question image view with one aim marker the user places by tapping the image. The marker
 * position is kept in drawable coordinates and drawn centered on its mapped view position; the
 * marker bitmap is recycled on detach and decoded again on reattach.
 */
package com.bradebex.vcemobileandroid.lite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.bradebex.vcemobileandroid.lite.R;

public class PointAndShootQuestionAreaView extends QuestionAreaView {

    /**
     * Final and changed in place; getPointerLocation returns this same object, so a caller holding
     * it sees later taps.
     */
    private final PointF pointerLocation = new PointF(0, 0);
    private Bitmap pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_aim);
    private final Paint pointerPaint = new Paint(Paint.DITHER_FLAG);

    public PointAndShootQuestionAreaView(Context context) {
        super(context);
    }

    public PointAndShootQuestionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointAndShootQuestionAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A bitmap recycled by an earlier detach is decoded again.
        if (pointerBitmap.isRecycled()) {
            pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_aim);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling frees the bitmap's pixel memory while detached; onAttachedToWindow decodes a
        // new one.
        if (!pointerBitmap.isRecycled()) {
            pointerBitmap.recycle();
        }
    }

    public PointF getPointerLocation() {
        return pointerLocation;
    }

    public void setPointerLocation(PointF location) {
        setPointerLocation(location.x, location.y);
    }

    public void setPointerLocation(float x, float y) {
        pointerLocation.set(x, y);
        // invalidate redraws the marker at the new spot.
        this.invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        PointF scaledOrigin = convertDrawableCoordinatesToWindowed(pointerLocation);

        // Half the bitmap size is subtracted so the bitmap's center, not its top-left corner, sits
        // on the point.
        float dx = scaledOrigin.x - ((float) pointerBitmap.getWidth()) / 2;
        float dy = scaledOrigin.y - ((float) pointerBitmap.getHeight()) / 2;

        canvas.drawBitmap(pointerBitmap, dx, dy, pointerPaint);
    }

    @Override
    protected boolean processClickEvent(float x, float y) {
        boolean clicked = false;

        if (isPointInsideDrawable(x, y)) {
            // Stored unscaled, so the marker stays on the same image spot when zoom or pan
            // changes; returning true makes the parent redraw.
            pointerLocation.set(convertWindowedCoordinatesToDrawable(x, y));

            clicked = true;
        }

        return clicked;
    }
}
