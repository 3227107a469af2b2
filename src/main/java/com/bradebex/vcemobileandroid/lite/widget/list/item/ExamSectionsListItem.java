/*
 * A checkable row for a list of exam sections, showing a section name and a question count. It is
 * built from an inflated layout whose views are bound into a ViewHolder. Checkable calls go to the
 * checkbox, whose id here is sectionCheck. A checkbox click is reported to the ListView given
 * through setListView as a click on this row.
 */
package com.bradebex.vcemobileandroid.lite.widget.list.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.lite.R;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

public class ExamSectionsListItem extends RelativeLayout implements Checkable, View.OnClickListener {

    private final ViewHolder viewHolder = new ViewHolder();
    private ListView listView = null;
    private int position = -1;

    public ExamSectionsListItem(Context context) {
        super(context);
        initialize();
    }

    public ExamSectionsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ExamSectionsListItem(Context context, AttributeSet attrs, int defStyle) {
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
        // Acts only after setListView has stored a ListView and a position other than -1. The
        // click is reported with id 0 at that stored position.
        if (v.equals(viewHolder.checkbox) && listView != null && position != -1) {
            listView.performItemClick(this, position, 0);
        }
    }

    public void setListView(ListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    public void setSectionName(String sectionName) {
        viewHolder.sectionName.setText(sectionName);
    }

    public void setQuestionCount(int questionCount) {
        // The count is the single format argument of the questionsCount string; for example, 12
        // fills it with 12.
        viewHolder.questionCount.setText(getContext().getString(R.string.questionsCount, questionCount));
    }

    private void initialize() {
        setupViews();
        setupListeners();
    }

    private void setupViews() {
        // Inflated unattached and added by hand, so the layout root is the only child. The
        // ViewHolder must be filled before setupListeners reads the checkbox.
        View widgetView = LayoutInflater.from(getContext()).
                inflate(R.layout.exam_sections_list_item_view, this, false);
        addView(widgetView);
        Aibolit.doInjections(viewHolder, widgetView);
    }


    private void setupListeners() {
        viewHolder.checkbox.setOnClickListener(this);
    }

    private static class ViewHolder {
        @InjectView(R.id.sectionName)
        public TextView sectionName;
        @InjectView(R.id.questionCount)
        public TextView questionCount;
        @InjectView(R.id.sectionCheck)
        public CheckBox checkbox;
    }

}
