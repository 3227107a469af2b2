/*
 * Lists an exam's unfinished sessions, loaded once in the constructor, with checkboxes when the
 * list allows selection. It can end with one extra row: a disabled "no saved sessions" row when
 * there are none, or a "show more" row in preview mode when the sessions exceed the configured
 * limit. Each row's tag holds a DataWrapper whose session is null for that extra row.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.widget.list.item.UncompletedPassagesListItem;

import java.util.List;

public class UncompletedSessionsAdapter extends BaseAdapter {

    private final Context context;
    private final List<ExamSession> uncompletedPassages;
    private final boolean isPreviewMode;

    /**
     * Read from an integer resource, and it only caps the rows in preview mode.
     */
    private final int maxViewingSessionCount;
    private final boolean showMoreItem;
    private final boolean noPassages;

    public UncompletedSessionsAdapter(Context context, Exam exam, boolean isPreviewMode) {
        this.context = context;
        this.isPreviewMode = isPreviewMode;

        uncompletedPassages = ExamSession.getUncompletedSessions(context, exam);
        maxViewingSessionCount = context.getResources().getInteger(R.integer.maxViewingSessions);
        showMoreItem = uncompletedPassages.size() > maxViewingSessionCount;
        noPassages = uncompletedPassages.isEmpty();
    }

    @Override
    public int getCount() {
        // Example with a limit of 3 and five sessions: preview mode gives 4 rows (three sessions
        // plus show more), otherwise 5. With no sessions the count is 1.
        return isPreviewMode && showMoreItem ? maxViewingSessionCount + 1 : noPassages ? 1 : uncompletedPassages.size();
    }

    @Override
    public ExamSession getItem(int location) {
        return uncompletedPassages.get(location);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // With no sessions the only row is the placeholder, which cannot be clicked; otherwise
        // every row, including show more, is enabled.
        return !noPassages;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Casting requires the inflated layout root to be an UncompletedPassagesListItem and
        // parent to be a ListView.
        UncompletedPassagesListItem view = (UncompletedPassagesListItem) v;
        DataWrapper wrapper;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = (UncompletedPassagesListItem) layoutInflater.inflate(R.layout.uncompleted_passages_list_item, parent, false);

            wrapper = new DataWrapper();
            view.setTag(wrapper);
        } else {
            wrapper = (DataWrapper) view.getTag();
        }

        ListView listView = (ListView) parent;
        view.setListView(listView, position);
        view.setCheckBoxVisible(listView.getChoiceMode() != AbsListView.CHOICE_MODE_NONE);

        // The last row is a placeholder when there are no sessions, or in preview mode when
        // sessions exceed the limit. It holds a null session so getSession() can tell it from a
        // real one.
        if (position == getCount() - 1 && (isPreviewMode && showMoreItem || noPassages)) {
            view.setPassageProgressVisibility(false);
            view.setPassageDateTimeText(noPassages ? R.string.examModes_noSavedSessions : R.string.examModes_showMore);
            // The no-sessions text gets a disabled colour and no arrow, matching isEnabled
            // returning false.
            view.setPassageDateTimeTextColor(noPassages ? R.color.disabledExamMode : android.R.color.black);
            view.setArrowVisible(!noPassages);
            wrapper.setPassage(null);
        } else {
            view.setPassageProgressVisibility(true);

            // Reached only for real session rows, so position is within the session list.
            ExamSession passage = getItem(position);
            view.setPassageDateTimeText(passage.getFormattedStartTime());
            view.setPassageProgressText(R.string.review_uncompletedPassageProgress, passage.getProgress());
            wrapper.setPassage(passage);
        }

        return view;
    }

    /**
     * Lets click handlers read the session behind a row from the view's tag.
     */
    public static class DataWrapper {
        private ExamSession passage = null;

        protected DataWrapper() {
        }

        public ExamSession getSession() {
            return passage;
        }

        protected void setPassage(ExamSession passage) {
            this.passage = passage;
        }
    }
}
