/*
 * Displays an image that can be panned with one finger and pinch-zoomed with two, by building the
 * image matrix itself. When a new image is set, the next draw fits it into the view and sets the
 * scale limits. Each touch event updates `scale` and the offset of the image centre from the view
 * centre (`screenDX`, `screenDY`), relative to the state saved when the gesture began. Every event
 * then clamps the offset so the image cannot be dragged away from the view edges, and rebuilds the
 * matrix. A registered listener is told the scale when it registers, on each initialization, and
 * on each pinch step.
 */
package com.bradebex.vcemobileandroid.lite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bradebex.vcemobileandroid.lite.R;

public class ZoomImageView extends ImageView{
    /**
     * Read from resources. It sets the maximum scale as a multiple of the fitted scale, and the
     * touch code also compares finger spacing in pixels against it.
     */
    private final int maxScalingMultiplier;
    
    /**
     * Gesture states: DRAG after the first finger goes down, ZOOM after a second finger starts a
     * pinch, and NONE after any finger lifts.
     */
    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;

    private int mode;

    private float scale;
    private float minScale;
    private float maxScale;

    private boolean alreadyInitialized = false;

    private float oldScale;

    /**
     * Offset in view pixels of the scaled image's centre from the view's centre, before clamping.
     */
    private float screenDX = 0;
    private float screenDY = 0;

    /**
     * Offset, scale and finger spacing saved at the start of a gesture, so moves are applied to a
     * fixed base rather than added up event by event.
     */
    private float oldScreenDX;
    private float oldScreenDY;

    /**
     * Pan limits from `updateMinMaxXY`, always symmetric around zero.
     */
    private float minScreenDX;
    private float minScreenDY;

    private float maxScreenDX;
    private float maxScreenDY;

    private final PointF touchStartPoint;
    private final PointF midPoint;

    private float oldDist;

    private final Matrix imageMatrix;
    private final Matrix tmpMatrix;

    private int imageWidth;
    private int imageHeight;

    private int viewHalfWidth;
    private int viewHalfHeight;

    private OnScaleFactorChangedListener mOnScaleFactorChangedListener = null;

    public ZoomImageView(Context context) {
        super(context);

        maxScalingMultiplier = getContext().getResources().getInteger(R.integer.zoomImageView_maxScalingMultiplier);
        touchStartPoint = new PointF();
        midPoint = new PointF();
        imageMatrix = new Matrix();
        tmpMatrix = new Matrix();

        mode = NONE;

        setScaleType(ScaleType.MATRIX);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        maxScalingMultiplier = getContext().getResources().getInteger(R.integer.zoomImageView_maxScalingMultiplier);
        touchStartPoint = new PointF();
        midPoint = new PointF();
        imageMatrix = new Matrix();
        tmpMatrix = new Matrix();

        mode = NONE;

        setScaleType(ScaleType.MATRIX);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        maxScalingMultiplier = getContext().getResources().getInteger(R.integer.zoomImageView_maxScalingMultiplier);
        touchStartPoint = new PointF();
        midPoint = new PointF();
        imageMatrix = new Matrix();
        tmpMatrix = new Matrix();

        mode = NONE;

        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before the superclass draws so the first draw after a new image already uses the
        // fitted matrix; the flag makes later calls return at once.
        initialize();
        super.onDraw(canvas);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Forces the next draw to fit the new image again and reset zoom and pan.
        alreadyInitialized = false;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        alreadyInitialized = false;
        super.setImageBitmap(bm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer-down, pointer-up and move events all share this switch, and every event,
        // including ones that change nothing, ends with a clamp and a matrix rebuild.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                saveState(-1);

                float x = event.getX();
                float y = event.getY();
                touchStartPoint.set(x, y);

                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float newDist = spacing(event);
                // A pinch only starts when the fingers are further apart than
                // `maxScalingMultiplier` pixels; otherwise the gesture stays in DRAG.
                if (newDist > maxScalingMultiplier) {
                    saveState(newDist);
                    mode = ZOOM;
                    saveMidPoint(midPoint, event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The drag offset is measured from where the first finger went down and added
                    // to the offset saved at that moment.
                    modifyPosition(event.getX() - touchStartPoint.x, event.getY() - touchStartPoint.y);
                } else if (mode == ZOOM) {
                    newDist = spacing(event);
                    if (newDist > maxScalingMultiplier) {
                        // Scale follows the ratio of the current spacing to the starting spacing,
                        // so fingers moved from 100 to 150 pixels apart give 1.5 times the
                        // starting scale.
                        modifyScale(newDist / oldDist);
                    }
                }
                break;
        }
        updateMatrix();
        return true;
    }

    /**
     * The new listener is called at once with the current scale, which is 0 if no image has been
     * initialized yet.
     */
    public void setOnScaleFactorChangedListener(OnScaleFactorChangedListener onScaleFactorChangedListener) {
        mOnScaleFactorChangedListener = onScaleFactorChangedListener;
        callOnScaleFactorChangedListener();
    }

    protected float getScale() {
        return scale;
    }

    protected float getScreenDX() {
        return screenDX;
    }

    protected float getScreenDY() {
        return screenDY;
    }

    private void initialize() {
        // Needs a drawable and runs once per image, at draw time, when the view has its real size.
        if (alreadyInitialized || getDrawable() == null) {
            return;
        }

        alreadyInitialized = true;

        imageWidth = 1;
        imageHeight = 1;

        scale = 1;

        maxScreenDX = 0;
        maxScreenDY = 0;
        screenDX = 0;
        screenDY = 0;

        Rect drawableBounds = getDrawable().getBounds();
        imageWidth = drawableBounds.width();
        imageHeight = drawableBounds.height();

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        viewHalfWidth = viewWidth / 2;
        viewHalfHeight = viewHeight / 2;

        // An image that fits is shown at full size, and a larger one shrinks to fit both sides. A
        // 1000×500 image in a 400×400 view gives min(0.4, 0.8) = 0.4.
        if (imageWidth <= viewWidth && imageHeight <= viewHeight) {
            minScale = 1;
        } else {
            minScale = Math.min((float) viewWidth / (float) imageWidth, (float) viewHeight
                    / (float) imageHeight);
        }

        // With `minScale` 0.4 and a multiplier of 4, zoom is limited to between 0.4 and 1.6.
        maxScale = minScale * maxScalingMultiplier;

        scale = minScale;
        updateMinMaxXY();

        updateMatrix();

        callOnScaleFactorChangedListener();
    }

    private void callOnScaleFactorChangedListener() {
        if (mOnScaleFactorChangedListener != null) {
            mOnScaleFactorChangedListener.onScaleFactorChanged(scale);
        }
    }

    private void saveState(float dist) {
        oldScreenDX = screenDX;
        oldScreenDY = screenDY;
        oldScale = scale;
        oldDist = dist;
    }

    private void modifyScale(float multiplier) {
        scale = oldScale * multiplier;

        if (scale > maxScale) {
            scale = maxScale;
        } else if (scale < minScale) {
            scale = minScale;
        }

        // The factor actually applied after clamping, so a capped scale does not move the image as
        // if the full pinch had been applied.
        float adjScale = scale / oldScale;

        // Scales the saved offset around the pinch midpoint, measured from the view centre, so the
        // point between the fingers stays put. With a midpoint 100 px right of centre, an offset
        // of 0 and a factor of 2, the new offset is 100 + (0 − 100) × 2 = −100.
        float mdx = midPoint.x - viewHalfWidth;
        float mdy = midPoint.y - viewHalfHeight;

        float[] tmp = { oldScreenDX, oldScreenDY };
        tmpMatrix.set(null);
        tmpMatrix.postScale(adjScale, adjScale, mdx, mdy);
        tmpMatrix.mapPoints(tmp);

        screenDX = tmp[0];
        screenDY = tmp[1];

        updateMinMaxXY();

        callOnScaleFactorChangedListener();
    }

    private void updateMinMaxXY() {
        // Lets the image edge reach the view edge but not pass it. A 400-wide view and an image
        // 800 wide after scaling give 200 − 400 = −200, so `screenDX` ranges over −200 to 200. An
        // image narrower than the view gives 0 on both sides and stays centred.
        minScreenDX = Math.min(0, viewHalfWidth - 0.5f * imageWidth * scale);
        minScreenDY = Math.min(0, viewHalfHeight - 0.5f * imageHeight * scale);

        maxScreenDX = -minScreenDX;
        maxScreenDY = -minScreenDY;
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private static void saveMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private void modifyPosition(float dx, float dy) {
        screenDX = oldScreenDX + dx;
        screenDY = oldScreenDY + dy;
    }

    private void updateMatrix() {
        // Clamping happens here rather than on each move, so the offset is inside the current
        // limits before the matrix is built.
        boundScroll();
        imageMatrix.set(null);
        // Moves the image centre to the origin, scales it there, applies the pan offset, and then
        // moves the origin to the view centre. Integer division rounds odd sizes down, so a width
        // of 101 moves by 50.
        imageMatrix.postTranslate(-imageWidth / 2, -imageHeight / 2);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(screenDX, screenDY);
        imageMatrix.postTranslate(viewHalfWidth, viewHalfHeight);
        setImageMatrix(imageMatrix);
    }

    /**
     * Each axis is clamped on its own to the range set by `updateMinMaxXY`.
     */
    private void boundScroll() {
        if (screenDX > maxScreenDX) {
            screenDX = maxScreenDX;
        } else if (screenDX < minScreenDX) {
            screenDX = minScreenDX;
        }

        if (screenDY > maxScreenDY) {
            screenDY = maxScreenDY;
        } else if (screenDY < minScreenDY) {
            screenDY = minScreenDY;
        }
    }

    /**
     * Receives the zoom scale itself, not a change relative to the previous scale.
     */
    public static interface OnScaleFactorChangedListener {
        public void onScaleFactorChanged(float newScaleFactor);
    }
}
