/*
 * A checkable row for a list of completed passages. It inflates its layout as a single child,
 * binds the child views into a ViewHolder, and offers setters for the date, score and
 * incorrect-answer text and for which of the checkbox and arrow is shown. Its Checkable methods
 * delegate to the checkbox, so a ListView in a choice mode shows its checked state there. A click
 * on the checkbox is turned into a click on the row, using the ListView and position given through
 * setListView.
 */
package com.bradebex.vcemobileandroid.lite.widget.list.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.lite.R;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

public class CompletedPassagesListItem extends RelativeLayout implements Checkable, View.OnClickListener {

    private final ViewHolder viewHolder = new ViewHolder();
    private ListView listView = null;
    /**
     * -1 means no position has been set. While it is -1, onClick ignores checkbox clicks.
     */
    private int position = -1;

    public CompletedPassagesListItem(Context context) {
        super(context);
        initialize();
    }

    public CompletedPassagesListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CompletedPassagesListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    public void setChecked(boolean checked) {
        viewHolder.checkbox.setChecked(checked);
    }

    @Override
    public void toggle() {
        viewHolder.checkbox.toggle();
    }

    @Override
    public boolean isChecked() {
        return viewHolder.checkbox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // Reported as a ListView item click with id 0, so the ListView's item click handling runs
        // as if the row itself were tapped. The stored position must match the row currently
        // shown, so setListView has to be called each time the view is bound.
        if (v.equals(viewHolder.checkbox) && listView != null && position != -1) {
            listView.performItemClick(this, position, 0);
        }
    }

    public void setListView(ListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    public void setCheckBoxVisible(boolean visible) {
        // The checkbox and arrow take turns: showing one hides the other. A later setArrowVisible
        // call can still change the arrow alone.
        viewHolder.checkbox.setVisibility(visible ? VISIBLE : GONE);
        viewHolder.arrow.setVisibility(!visible ? VISIBLE : GONE);
    }

    public void setScoreVisible(boolean visible) {
        viewHolder.score.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIncorrectQuestionCountVisible(boolean visible) {
        viewHolder.incorrectQuestionCount.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowVisible(boolean visible) {
        viewHolder.arrow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPassageDateTime(int resid) {
        viewHolder.passageDateTime.setText(resid);
    }

    public void setPassageDateTime(String text) {
        viewHolder.passageDateTime.setText(text);
    }

    public void setPassageDateTimeTextColorResource(int resid) {
        viewHolder.passageDateTime.setTextColor(getContext().getResources().getColor(resid));
    }

    public void setScoreText(int resid, Object... args) {
        viewHolder.score.setText(getContext().getString(resid, args));
    }

    public void setIncorrectQuestionCount(int totalQuestionCount, int incorrectQuestionCount) {
        // The format arguments are the incorrect count first and then the total. A call with total
        // 20 and incorrect 3 formats with 3, then 20, which is the reverse of the parameter order.
        viewHolder.incorrectQuestionCount.setText(getContext().getString(
                R.string.completedPassages_incorrect,
                incorrectQuestionCount,
                totalQuestionCount));
    }

    private void initialize() {
        // setupViews must run first, because setupListeners uses the checkbox that the injection
        // fills in.
        setupViews();
        setupListeners();
    }

    private void setupViews() {
        // Inflated without attaching and then added by hand, so the layout root becomes the only
        // child of this RelativeLayout before Aibolit fills the ViewHolder fields by the ids in
        // @InjectView.
        View widgetView = LayoutInflater.from(getContext())
                .inflate(R.layout.completed_passages_list_item_view, this, false);
        addView(widgetView);
        Aibolit.doInjections(viewHolder, widgetView);
    }


    private void setupListeners() {
        viewHolder.checkbox.setOnClickListener(this);
    }

    private static class ViewHolder {
        @InjectView(R.id.passageDateTime)
        public TextView passageDateTime;
        @InjectView(R.id.incorrectQuestionCount)
        public TextView incorrectQuestionCount;
        @InjectView(R.id.score)
        public TextView score;
        @InjectView(R.id.check)
        public CheckBox checkbox;
        @InjectView(R.id.arrow)
        public ImageView arrow;
    }

}
