/*
 * Base for zoomable question images that turn taps into answers. It tells a tap from a drag by
 * summing the finger's path between down and up, passes taps to the subclass's processClickEvent,
 * and redraws when that reports a change; every event still goes on to ZoomImageView for zoom and
 * pan. It converts between view and drawable coordinates using the image's scale and its centered,
 * panned origin, and calls the subclass's drawData after the image is drawn. Subclasses set up
 * drawing state in initialize, which each constructor calls.
 */
package com.bradebex.vcemobileandroid.lite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public abstract class QuestionAreaView extends ZoomImageView {

    /**
     * Path length in pixels, summed over all moves, up to which a gesture still counts as a tap.
     */
    private static final double MAX_ALLOWED_MOVED_DISTANCE_FOR_CLICK = 10;

    private final PointF lastTouchEventPoint = new PointF();
    private double movedDistance = 0.0;
    private boolean wasMoveBetweenPointerDownAndUp;

    public QuestionAreaView(Context context) {
        super(context);

        // Called after super returns but before subclass field initializers run, so an override
        // cannot rely on values those initializers set.
        initialize();
    }

    public QuestionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public QuestionAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The overlay is drawn after the image so it appears on top.
        drawData(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            float x = event.getX();
            float y = event.getY();

            // Masking removes the pointer index bits; pointer down and up of extra fingers match
            // no case and are ignored here.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    movedDistance = 0;
                    lastTouchEventPoint.set(x, y);

                    wasMoveBetweenPointerDownAndUp = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Total path, not net displacement: moving 8 px out and 8 px back adds up to
                    // 16, which exceeds the tap limit.
                    movedDistance += getDistanceDeltaFromLastTouchEvent(x, y);

                    lastTouchEventPoint.set(x, y);

                    wasMoveBetweenPointerDownAndUp = true;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    movedDistance += getDistanceDeltaFromLastTouchEvent(x, y);

                    // A tap is a gesture with no move events, or one whose path totals at most 10;
                    // for example moves of 6 px and an up 2 px farther give 8 and count, while 12
                    // would be a drag.
                    if ((wasMoveBetweenPointerDownAndUp && movedDistance <= MAX_ALLOWED_MOVED_DISTANCE_FOR_CLICK)
                            || !wasMoveBetweenPointerDownAndUp) {
                        if (processClickEvent(x, y)) {
                            invalidate();
                        }
                    }
                    break;
                }
            }
        }

        // Reached for every event, tap or not and enabled or not, so the parent's zoom and pan
        // still see the full gesture.
        return super.onTouchEvent(event);
    }

    protected void initialize() {
    }

    /**
     * Overrides return true only when state changed; true triggers invalidate.
     */
    protected boolean processClickEvent(float x, float y) {
        return false;
    }


    protected boolean isPointInsideDrawable(float x, float y) {
        return getScaledDrawableBounds().contains(x, y);
    }

    protected PointF convertDrawableCoordinatesToWindowed(PointF point) {
        return convertDrawableCoordinatesToWindowed(point.x, point.y);
    }

    protected PointF convertDrawableCoordinatesToWindowed(float x, float y) {
        PointF drawableOrigin = getDrawableOrigin();

        // Example: origin (10, 20) and scale 2 map drawable point (5, 5) to view point (20, 30).
        return new PointF(drawableOrigin.x + getScale() * x, drawableOrigin.y + getScale() * y);
    }

    protected PointF convertWindowedCoordinatesToDrawable(float x, float y) {
        PointF drawableOrigin = getDrawableOrigin();
        // Inverse of the mapping above: view point (30, 40) with origin (10, 20) and scale 2 gives
        // drawable point (10, 10).
        return new PointF((x - drawableOrigin.x) / getScale(), (y - drawableOrigin.y) / getScale());
    }

    private RectF getScaledDrawableBounds() {
        PointF drawableOrigin = getDrawableOrigin();
        Rect unscaledDrawableBounds = getDrawable().getBounds();

        float width = unscaledDrawableBounds.width() * getScale();
        float height = unscaledDrawableBounds.height() * getScale();

        return new RectF(drawableOrigin.x,
                drawableOrigin.y,
                drawableOrigin.x + width,
                drawableOrigin.y + height);
    }

    private PointF getDrawableOrigin() {
        return new PointF(getDrawableOriginX(), getDrawableOriginY());
    }

    private float getDrawableOriginX() {
        // The image is centered at its scaled size, then shifted by the pan offset; for example
        // view width 500, bounds width 200 and scale 2 give (500 - 400) / 2 = 50 plus getScreenDX.
        return ((getWidth() - getDrawable().getBounds().width() * getScale()) / 2) + getScreenDX();
    }

    private float getDrawableOriginY() {
        return ((getHeight() - getDrawable().getBounds().height() * getScale()) / 2) + getScreenDY();
    }

    private double getDistanceDeltaFromLastTouchEvent(float x, float y) {
        // Straight-line distance from the previous touch point, added up by the callers to get the
        // path length.
        return Math.sqrt(Math.pow(x - lastTouchEventPoint.x, 2) + Math.pow(y - lastTouchEventPoint.y, 2));
    }

    protected abstract void drawData(Canvas canvas);
}
