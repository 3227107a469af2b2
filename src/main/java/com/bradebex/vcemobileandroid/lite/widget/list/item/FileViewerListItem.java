/*
 * A checkable row for a file browser list, showing an icon, a text and an optional checkbox. It is
 * built from an inflated layout bound into a ViewHolder. Unlike the other rows, it counts as
 * checked only while its checkbox is visible. A checkbox click is forwarded to the ListView set
 * through setListView as a click on this row.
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

public class FileViewerListItem extends RelativeLayout implements Checkable, View.OnClickListener {

    private final ViewHolder viewHolder = new ViewHolder();
    private ListView mListView = null;
    /**
     * -1 means unset. onClick forwards nothing until setListView supplies a position.
     */
    private int mPosition = -1;

    public FileViewerListItem(Context context) {
        super(context);
        initialize();
    }

    public FileViewerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FileViewerListItem(Context context, AttributeSet attrs, int defStyle) {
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
        // A checked but hidden checkbox reads as unchecked: a checked state of true with GONE
        // visibility gives false. Hiding the checkbox therefore takes the row out of the checked
        // set for callers of isChecked.
        return viewHolder.checkbox.isChecked() && viewHolder.checkbox.getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(viewHolder.checkbox) && mListView != null && mPosition != -1) {
            mListView.performItemClick(this, mPosition, 0);
        }
    }

    public void setListView(ListView listView, int position) {
        mListView = listView;
        mPosition = position;
    }

    public void setCheckBoxVisible(boolean visible) {
        // Only the checkbox changes; the icon and text are left as they are.
        viewHolder.checkbox.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIconResource(int resid) {
        viewHolder.icon.setImageResource(resid);
    }

    public void setText(String text) {
        viewHolder.item.setText(text);
    }

    private void initialize() {
        setupViews();
        setupListeners();
    }

    private void setupViews() {
        // The root is inflated unattached and added as the only child. Injection must finish
        // before setupListeners uses the checkbox.
        View widgetView = LayoutInflater.from(getContext()).inflate(
                R.layout.file_viewer_list_item_view, this, false);
        addView(widgetView);
        Aibolit.doInjections(viewHolder, widgetView);
    }


    private void setupListeners() {
        viewHolder.checkbox.setOnClickListener(this);
    }

    private static class ViewHolder {
        @InjectView(R.id.check)
        public CheckBox checkbox;
        @InjectView(R.id.icon)
        public ImageView icon;
        @InjectView(R.id.item)
        public TextView item;
    }
}
