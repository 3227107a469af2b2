/*
 * A list row that inflates its own layout, binds four child views into a holder by annotation
 * injection, and offers setters to show a checkbox or an arrow, a date/time label and a progress
 * label. It implements Checkable by passing the checked state to the checkbox, so a list in choice
 * mode reads and sets the state through that child. A tap on the checkbox is forwarded to the
 * owning list as an item click, but only after setListView has supplied the list and a position.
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

public class UncompletedPassagesListItem extends RelativeLayout implements Checkable, View.OnClickListener {
    /**
     * Aibolit fills this holder in setupViews, and its fields stay null until then, so every
     * setter depends on the constructor's initialize call having finished.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    private ListView listView = null;
    /**
     * -1 means no list binding has been set yet, and onClick ignores taps while it holds.
     */
    private int position = -1;

    public UncompletedPassagesListItem(Context context) {
        super(context);
        initialize();
    }

    public UncompletedPassagesListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public UncompletedPassagesListItem(Context context, AttributeSet attrs, int defStyle) {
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
        // performItemClick makes a checkbox tap act like a tap on the row, so the list's own click
        // listener and choice handling run; the item id is passed as 0.
        if (v.equals(viewHolder.checkbox) && listView != null && position != -1) {
            listView.performItemClick(this, position, 0);
        }
    }

    public void setListView(ListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    /**
     * The checkbox and arrow are switched as a pair so only one shows; a later setArrowVisible
     * call can still change the arrow on its own.
     */
    public void setCheckBoxVisible(boolean visible) {
        viewHolder.checkbox.setVisibility(visible ? VISIBLE : GONE);
        viewHolder.arrow.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setPassageProgressVisibility(boolean visible) {
        viewHolder.passageProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowVisible(boolean visible) {
        viewHolder.arrow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPassageDateTimeText(int resid) {
        viewHolder.passageDateTime.setText(resid);
    }

    public void setPassageDateTimeText(String text) {
        viewHolder.passageDateTime.setText(text);
    }

    public void setPassageDateTimeTextColor(int resid) {
        // resid is a color resource id, which is resolved to a color value before use; it is not a
        // raw color.
        viewHolder.passageDateTime.setTextColor(getContext().getResources().getColor(resid));
    }

    public void setPassageProgressText(int resid, Object... args) {
        // args fill the format placeholders of the string resource, e.g. a resource holding one %d
        // with the argument 7 shows that text with 7 in place of %d.
        viewHolder.passageProgress.setText(getContext().getString(resid, args));
    }

    private void initialize() {
        setupViews();
        setupListeners();
    }

    private void setupViews() {
        // attachToRoot is false and the view is added explicitly on the next line, so the inflated
        // root becomes one child of this RelativeLayout.
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.uncompleted_passages_list_item_view,
                this, false);
        addView(widgetView);

        // Injection looks up views by id inside widgetView, and it must run before setupListeners,
        // which uses the checkbox.
        Aibolit.doInjections(viewHolder, widgetView);
    }

    private void setupListeners() {
        viewHolder.checkbox.setOnClickListener(this);
    }

    private class ViewHolder {
        @InjectView(R.id.check)
        public CheckBox checkbox;

        @InjectView(R.id.arrow)
        public ImageView arrow;

        @InjectView(R.id.passageDateTime)
        public TextView passageDateTime;

        @InjectView(R.id.passageProgress)
        public TextView passageProgress;
    }
}
