/*
 * Builds the menu of exam study modes as pairs of a title string resource and the action that
 * opens that mode's activity through ActivityMediator. The list is filled once in the constructor:
 * exams, range and random modes always appear, the sections mode only when the exam structure has
 * sections, and the incorrectly-answered mode only when the exam has completed sessions. Each
 * row's tag is a DataWrapper holding that row's action, so code holding a row view can run it. The
 * actions read the learning-mode flag when they run, so setIsLearningModeEnabled changes later
 * launches without rebuilding the list.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.activity.ActivityMediator;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.ArrayList;
import java.util.List;

public class ExamModesAdapter extends BaseAdapter {
    /**
     * Row order is insertion order: exams, sections if available, range, random, incorrectly
     * answered if available.
     */
    private final List<Pair<Integer, Runnable>> items = new ArrayList<Pair<Integer, Runnable>>();
    private final Context context;
    private final ExamFileReader reader;
    private final Exam exam;
    /**
     * Not final because setIsLearningModeEnabled updates it after the items are built.
     */
    private boolean isLearningModeEnabled;

    public ExamModesAdapter(Context context, ExamFileReader reader, Exam exam, boolean isLearningModeEnabled) {
        this.context = context;
        this.reader = reader;
        this.exam = exam;
        this.isLearningModeEnabled = isLearningModeEnabled;

        // Called last so that context, reader and exam, which it reads, are already set.
        fillItemCollection();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Pair<Integer, Runnable> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        DataWrapper holder;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exam_modes_list_item, parent, false);
            viewHolder = new ViewHolder();
            Aibolit.doInjections(viewHolder, view);
            holder = new DataWrapper(viewHolder);
            // The tag is the DataWrapper, not the ViewHolder, so callers can reach the row's
            // action through getTag.
            view.setTag(holder);
        } else {
            holder = (DataWrapper) view.getTag();
            viewHolder = holder.getViewHolder();
        }

        Pair<Integer, Runnable> item = getItem(position);
        int modeTitle = item.first;
        viewHolder.examMode.setText(modeTitle);

        // Overwritten on every bind, because a recycled view may still hold the action of the row
        // it showed before.
        holder.setRunnable(item.second);
        return view;
    }

    public void setIsLearningModeEnabled(boolean isEnabled) {
        isLearningModeEnabled = isEnabled;
    }

    /**
     * Public so code outside the adapter can cast a row's tag and call getRunnable, while the
     * setter and holder access stay protected.
     */
    public static class DataWrapper {
        private final ViewHolder viewHolder;
        private Runnable runnable = null;

        protected DataWrapper(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        public Runnable getRunnable() {
            return runnable;
        }

        protected void setRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        protected ViewHolder getViewHolder() {
            return viewHolder;
        }
    }

    private void fillItemCollection() {
        // Both checks run only here, so later changes to sections or completed sessions are not
        // reflected until a new adapter is built.
        boolean isSectionModeAvailable = !reader.getExamStructure().getSections().isEmpty();
        boolean isIncorrectlyAnsweredModeAvailable = !ExamSession.getCompletedSessions(context, exam).isEmpty();

        items.add(new Pair<Integer, Runnable>(R.string.examModes_examsMode, new Runnable() {
            @Override
            public void run() {
                // The learning-mode flag is read when the action runs, not when it is created.
                ActivityMediator.getInstance().startExamVariantsActivity(context, reader, exam, isLearningModeEnabled);
            }
        }));
        if (isSectionModeAvailable) {
            items.add(new Pair<Integer, Runnable>(R.string.examModes_sectionsMode, new Runnable() {
                @Override
                public void run() {
                    ActivityMediator.getInstance().startExamSectionsActivity(context, reader, exam, isLearningModeEnabled);
                }
            }));
        }
        items.add(new Pair<Integer, Runnable>(R.string.examModes_rangeMode, new Runnable() {
            @Override
            public void run() {
                ActivityMediator.getInstance().startQuestionsRangeActivity(context, reader, exam, isLearningModeEnabled);
            }
        }));
        items.add(new Pair<Integer, Runnable>(R.string.examModes_randomMode, new Runnable() {
            @Override
            public void run() {
                ActivityMediator.getInstance().startRandomQuestionsActivity(context, reader, exam, isLearningModeEnabled);
            }
        }));
        if (isIncorrectlyAnsweredModeAvailable) {
            items.add(new Pair<Integer, Runnable>(R.string.examModes_incorrectlyAnsweredMode, new Runnable() {
                @Override
                public void run() {
                    ActivityMediator.getInstance().startIncorrectlyAnsweredModeActivity(context, reader, exam, isLearningModeEnabled);
                }
            }));
        }
    }

    private static class ViewHolder {
        @InjectView(R.id.examMode)
        public TextView examMode;
    }
}
