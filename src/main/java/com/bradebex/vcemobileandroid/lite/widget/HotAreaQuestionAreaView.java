/*
 * Question image view whose picture carries rectangular answer areas that the user toggles by
 * tapping. Areas are kept in drawable coordinates and mapped to view coordinates with the parent's
 * origin and scale each time they are drawn or hit-tested, so they follow zoom and panning. A tap
 * recognized by QuestionAreaView flips the selection of the first area containing the point, and
 * the selections can be read back by list position.
 */
package com.bradebex.vcemobileandroid.lite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;

import com.bradebex.vcemobileandroid.examparser.question.HotAreaQuestion.AnswerArea;
import com.bradebex.vcemobileandroid.lite.R;

import java.util.List;

public class HotAreaQuestionAreaView extends QuestionAreaView {
    private Paint answerAreaBorderPaint;
    private Paint selectedAnswerAreaPaint;
    /**
     * Null until setAnswerAreas is called; each loop checks it, so drawing, taps and reads do
     * nothing without a list. The AnswerArea objects are the caller's, and their selection flags
     * are changed in place.
     */
    private List<AnswerArea> answerAreas = null;

    public HotAreaQuestionAreaView(Context context) {
        super(context);
    }

    public HotAreaQuestionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotAreaQuestionAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from the QuestionAreaView constructor, before this class's field initializers; the
     * paint fields have no initializers, so the values set here are kept.
     */
    @Override
    protected void initialize() {
        answerAreaBorderPaint = new Paint(Paint.DITHER_FLAG);
        answerAreaBorderPaint.setColor(getContext().getResources().getColor(R.color.hotAreaQuestion_answerAreaBorder));
        // Border only; the selected fill below uses the default fill style and is drawn over the
        // border.
        answerAreaBorderPaint.setStyle(Paint.Style.STROKE);

        selectedAnswerAreaPaint = new Paint(Paint.DITHER_FLAG);
        selectedAnswerAreaPaint.setColor(getContext().getResources().getColor(R.color.hotAreaQuestion_selectedAnswerAreaBackground));
    }

    /**
     * Only delegates to the parent's tap handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int index = 0; answerAreas != null && index < answerAreas.size(); index++) {
            AnswerArea answerArea = answerAreas.get(index);

            RectF scaledArea = getScaledAnswerArea(answerArea);
            // Every area gets a border; a selected area also gets a filled rectangle on top.
            canvas.drawRect(scaledArea, answerAreaBorderPaint);

            if (answerArea.isSelected())
                canvas.drawRect(scaledArea, selectedAnswerAreaPaint);
        }
    }

    @Override
    protected boolean processClickEvent(float x, float y) {
        boolean clicked = false;

        if (isPointInsideDrawable(x, y)) {
            AnswerArea currentAnswerArea = null;

            // The first match wins, so where areas overlap only the earliest in list order is
            // toggled.
            for (int index = 0; answerAreas != null && index < answerAreas.size(); index++) {
                AnswerArea answerArea = answerAreas.get(index);

                RectF scaledAnswerArea = getScaledAnswerArea(answerArea);
                boolean isPointInsideCurrentAnswerArea = scaledAnswerArea.contains(x, y);
                if (isPointInsideCurrentAnswerArea) {
                    currentAnswerArea = answerArea;
                    break;
                }
            }

            if (currentAnswerArea != null) {
                currentAnswerArea.invertSelection();
                // True makes the parent invalidate so the new selection is drawn.
                clicked = true;
            }
        }

        return clicked;
    }

    public void setAnswerAreas(List<AnswerArea> answerAreas) {
        this.answerAreas = answerAreas;
        this.invalidate();
    }

    /**
     * Keys are list indexes; for example three areas with only the second selected give 0 false, 1
     * true, 2 false. Empty when no list is set.
     */
    public SparseBooleanArray getSelectedAreasPositions() {
        SparseBooleanArray selectedAreasPositions = new SparseBooleanArray();
        for (int index = 0; answerAreas != null && index < answerAreas.size(); index++) {
            selectedAreasPositions.put(index, answerAreas.get(index).isSelected());
        }
        return selectedAreasPositions;
    }

    /**
     * Example: scale 2, drawable origin (10, 20), area left 5, top 5, width 30, height 10 give the
     * view rectangle (20, 30, 80, 50).
     */
    private RectF getScaledAnswerArea(AnswerArea answerArea) {
        PointF scaledOrigin = convertDrawableCoordinatesToWindowed(answerArea.getRect().left, answerArea.getRect().top);
        float dx = scaledOrigin.x;
        float dy = scaledOrigin.y;
        float width = answerArea.getRect().width() * getScale();
        float height = answerArea.getRect().height() * getScale();

        return new RectF(dx, dy, dx + width, dy + height);
    }
}
