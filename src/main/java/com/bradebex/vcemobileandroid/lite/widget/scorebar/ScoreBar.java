/*
 * A composite view that inflates a layout containing a ScoreBarLine and passes mode and percentage
 * straight through to it. On construction it starts at 100 percent in PassingScore mode, so the
 * line has a mode before its first draw.
 */
package com.bradebex.vcemobileandroid.lite.widget.scorebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradebex.vcemobileandroid.lite.R;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

public class ScoreBar extends RelativeLayout {

    public enum Mode {PassingScore, Passed, Failed,}

    @InjectView(R.id.score)
    private ScoreBarLine scoreBarLine;

    public ScoreBar(Context context) {
        super(context);
        initialize();
    }

    public ScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ScoreBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setMode(Mode mode) {
        scoreBarLine.setMode(mode);
    }

    public void setScorePercents(int scorePercents) {
        scoreBarLine.setScorePercents(scorePercents);
    }

    private void initialize() {
        View view = inflate(getContext(), R.layout.scorebar, this);
        // The scoreBarLine field is filled from the inflated view here, so the two setter calls
        // below would fail if they came before this line.
        Aibolit.doInjections(this, view);
        setScorePercents(100);
        setMode(Mode.PassingScore);
    }
}
