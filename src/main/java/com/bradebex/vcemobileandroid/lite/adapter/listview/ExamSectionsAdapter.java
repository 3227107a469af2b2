/*
 * Feeds a ListView with one row per ExamSection, filling each row's name and question count from
 * the section at that position. A view handed back by the list is reused; otherwise a row is
 * inflated from the layout. Each row is also told its list and position.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradebex.vcemobileandroid.examparser.ExamSection;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.widget.list.item.ExamSectionsListItem;

import java.util.List;

/**
 * Represents the list of exam sections.
 */
public class ExamSectionsAdapter extends BaseAdapter {

    private final Context context;
    private final List<ExamSection> items;

    public ExamSectionsAdapter(Context context, List<ExamSection> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ExamSection getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0; // not used in here
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The cast assumes every recycled view came from this adapter's layout, since the adapter
        // has a single row type.
        ExamSectionsListItem item = (ExamSectionsListItem) view;

        if (item == null) {
            item = (ExamSectionsListItem) LayoutInflater.from(context).inflate(R.layout.exam_sections_list_item, parent, false);
        }
        // Set on every call, for new and reused rows alike, because a reused row may have held
        // another position.
        item.setListView((ListView) parent, position);
        ExamSection section = getItem(position);
        item.setSectionName(section.getName());
        item.setQuestionCount(section.getQuestionCount());
        return item;
    }
}
