/*
 * A checkable row for a list of exam files, showing an icon, a display name, a sub-exam count and
 * a session count indicator. Its layout is inflated as a single child and its views are bound into
 * a ViewHolder. Checkable calls go to the checkbox, and a checkbox click becomes a click on the
 * row in the ListView set through setListView. In selection mode the checkbox replaces both the
 * arrow and the session indicator.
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

public class ExamFilesListItem extends RelativeLayout implements Checkable, View.OnClickListener {

    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Kept so that setCheckBoxVisible can decide whether the indicator has anything to show. Only
     * setSessionCount updates it.
     */
    private int sessionCount = 0;
    private ListView listView = null;
    /**
     * -1 until setListView is called. onClick ignores checkbox clicks while it is -1 or no
     * ListView is set.
     */
    private int position = -1;

    public ExamFilesListItem(Context context) {
        super(context);
        initialize();
    }

    public ExamFilesListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ExamFilesListItem(Context context, AttributeSet attrs, int defStyle) {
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
        // Forwarded as an item click with id 0 at the stored position, so the row has to be given
        // its current position each time it is bound.
        if (v.equals(viewHolder.checkbox) && listView != null && position != -1) {
            listView.performItemClick(this, position, 0);
        }
    }

    public void setListView(ListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    public void setSessionCountIndicatorVisible(boolean visible) {
        viewHolder.sessionCountIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
        // Both the field and the text change. Call this before setCheckBoxVisible, which reads the
        // stored count.
        viewHolder.sessionCountIndicator.setText(String.valueOf(sessionCount));
    }

    public void setSubExamCountVisible(boolean visible) {
        viewHolder.subExamCount.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSubExamCount(int subExamCount) {
        viewHolder.subExamCount.setText(getContext().getString(R.string.examFiles_subExamCount, subExamCount));
    }

    public void setIconResource(int resId) {
        viewHolder.examIcon.setImageResource(resId);
    }

    public void setDisplayName(String displayName) {
        viewHolder.examName.setText(displayName);
    }

    public void setCheckBoxVisible(boolean visible) {
        viewHolder.checkbox.setVisibility(visible ? VISIBLE : GONE);
        // The indicator shows only outside selection mode and with at least one session. A count
        // of 0 hides it even when the checkbox is hidden, while a count of 2 shows it in that
        // case.
        viewHolder.sessionCountIndicator.setVisibility(!visible && sessionCount > 0 ? VISIBLE : GONE);
        viewHolder.arrow.setVisibility(!visible ? VISIBLE : GONE);
    }

    private void initialize() {
        setupViews();
        setupListeners();
    }

    private void setupViews() {
        // The layout root is inflated without attaching and then added as the only child.
        // setupListeners runs after this because it needs the injected checkbox.
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.exam_files_list_item_view, this, false);
        addView(widgetView);
        Aibolit.doInjections(viewHolder, widgetView);
    }

    private void setupListeners() {
        viewHolder.checkbox.setOnClickListener(this);
    }

    private class ViewHolder {
        @InjectView(R.id.examIcon)
        public ImageView examIcon;
        @InjectView(R.id.examDisplayName)
        public TextView examName;
        @InjectView(R.id.subExamCount)
        public TextView subExamCount;
        @InjectView(R.id.sessionCountIndicator)
        public TextView sessionCountIndicator;
        @InjectView(R.id.arrow)
        public ImageView arrow;
        @InjectView(R.id.check)
        public CheckBox checkbox;
    }

}
