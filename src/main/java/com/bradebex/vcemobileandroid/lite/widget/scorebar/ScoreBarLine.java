/*
 * Draws a bar whose filled width is the stored percentage of the view width, using a drawable
 * chosen by the current mode. The setters ignore a null mode and any percentage outside 0 to 100,
 * so the earlier value is kept.
 */
package com.bradebex.vcemobileandroid.lite.widget.scorebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bradebex.vcemobileandroid.lite.R;

class ScoreBarLine extends View {
    private ScoreBar.Mode mode;
    private int scorePercents;

    public ScoreBarLine(Context context) {
        super(context);
    }

    public ScoreBarLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreBarLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable drawable = getDrawableForCurrentMode();
        // The fill is scaled to the width, e.g. a width of 300 at 45 percent gives round(300 *
        // 0.45) = 135 px; 0 gives empty bounds and 100 fills the whole view.
        drawable.setBounds(0, 0, Math.round(getWidth() * (scorePercents / (float) 100)), getHeight());
        drawable.draw(canvas);
    }

    /**
     * A null mode is ignored; mode starts as null until ScoreBar's initialize sets PassingScore.
     */
    public void setMode(ScoreBar.Mode mode) {
        if (mode != null) {
            this.mode = mode;
        }
    }

    public void setScorePercents(int scorePercents) {
        // A value out of range, such as 120 or -5, is dropped and the previous percentage stays.
        if (scorePercents >= 0 && scorePercents <= 100) {
            this.scorePercents = scorePercents;
        }
    }

    private Drawable getDrawableForCurrentMode() {
        int scoreBarDrawableResId;
        // Each Mode value maps to its own drawable resource, so the same bar can show the passing
        // mark, a passed score or a failed score.
        switch (mode) {
            case PassingScore:
                scoreBarDrawableResId = R.drawable.passing_score_bar;
                break;

            case Passed:
                scoreBarDrawableResId = R.drawable.user_score_passed_score_bar;
                break;

            case Failed:
                scoreBarDrawableResId = R.drawable.user_score_failed_score_bar;
                break;

            default:
                scoreBarDrawableResId = -1;
                break;
        }
        return getResources().getDrawable(scoreBarDrawableResId);
    }


}
