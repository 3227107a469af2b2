/*
 * Shows each exam variant as a row with its name and a formatted question count, reusing recycled
 * rows through a ViewHolder stored in the view tag and filled by Aibolit.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.examparser.ExamVariant;
import com.bradebex.vcemobileandroid.lite.R;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.List;

public class ExamVariantsAdapter extends BaseAdapter {
    private final Context context;
    private final List<ExamVariant> variants;

    public ExamVariantsAdapter(Context context, List<ExamVariant> variants) {
        this.context = context;
        this.variants = variants;
    }

    @Override
    public int getCount() {
        return variants.size();
    }

    @Override
    public ExamVariant getItem(int position) {
        return variants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so rows cannot be told apart by ID.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder viewHolder;
        // Inflate and inject only when no recycled view is offered; otherwise the tag already
        // holds the injected ViewHolder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exam_variants_list_item, parent, false);
            viewHolder = new ViewHolder();
            Aibolit.doInjections(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ExamVariant examVariant = getItem(position);
        viewHolder.examVariantName.setText(examVariant.getName());
        // The variant's count is passed as the format argument of the questionsCount string
        // resource.
        viewHolder.questionCount.setText(context.getString(R.string.questionsCount, examVariant.getQuestionCount()));

        return view;
    }

    private static class ViewHolder {
        @InjectView(R.id.examVariantName)
        public TextView examVariantName;
        @InjectView(R.id.questionCount)
        public TextView questionCount;
    }
}
