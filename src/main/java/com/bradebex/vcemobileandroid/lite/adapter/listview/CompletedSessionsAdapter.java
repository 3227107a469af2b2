/*
 * Adapts an exam's completed sessions, loaded once in the constructor, to list rows showing start
 * time, a score percentage and the count of incorrect questions. In preview mode, when there are
 * more sessions than the maxViewingSessions resource allows, only that many are shown, followed by
 * a 'Show more' row. With no sessions the adapter reports a single row and disables every row.
 * getView records in each row's DataWrapper tag the session it shows, or null for the extra row,
 * and shows check boxes whenever the list is in a choice mode.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.widget.list.item.CompletedPassagesListItem;

import java.util.List;

/**
 * Represents completed sessions
 */
public class CompletedSessionsAdapter extends BaseAdapter {

    private final Context context;
    private final List<ExamSession> completedPassages;
    private final boolean isPreviewMode;
    private final int maxViewingSessionCount;
    private final boolean showMoreItem;
    /**
     * Computed once from a list that is never reloaded, so reflecting database changes needs a new
     * adapter.
     */
    private final boolean noPassages;

    public CompletedSessionsAdapter(Context context, Exam exam, boolean isPreviewMode) {
        this.context = context;
        this.isPreviewMode = isPreviewMode;

        this.completedPassages = ExamSession.getCompletedSessions(context, exam);
        this.maxViewingSessionCount = context.getResources().getInteger(R.integer.maxViewingSessions);
        this.showMoreItem = completedPassages.size() > maxViewingSessionCount;
        this.noPassages = completedPassages.isEmpty();
    }

    @Override
    public int getCount() {
        // For example, with a maximum of 5 and 8 sessions in preview mode the count is 6:
        // positions 0-4 are sessions and 5 is 'Show more'. Outside preview mode all 8 are shown.
        return isPreviewMode && showMoreItem
                ? maxViewingSessionCount + 1 // Show N sessions plus an extra item to show the 'Show More' item
                : noPassages ? 1 : completedPassages.size(); // Show a single 'No completed sessions' item or all sessions
    }

    @Override
    public ExamSession getItem(int position) {
        return completedPassages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0; // not used in here
    }

    @Override
    public boolean isEnabled(int position) {
        // Applies to every position: all rows, 'Show more' included, are enabled unless there are
        // no sessions.
        return !noPassages;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CompletedPassagesListItem item = (CompletedPassagesListItem) view;
        DataWrapper dataWrapper;

        // A recycled row keeps the DataWrapper created here, so the tag is set once per row view.
        if (item == null) {
            item = (CompletedPassagesListItem) LayoutInflater.from(context).inflate(R.layout.completed_passages_list_item, parent, false);
            dataWrapper = new DataWrapper();
            item.setTag(dataWrapper);
        } else {
            dataWrapper = (DataWrapper) item.getTag();
        }
        item.setListView((ListView) parent, position);
        item.setCheckBoxVisible(((ListView) parent).getChoiceMode() != ListView.CHOICE_MODE_NONE);

        // The last position is the extra row only when showMoreItem or noPassages added it;
        // otherwise it is an ordinary session.
        if (isPreviewMode && position == getCount() - 1 && (showMoreItem || noPassages)) {

            // means it is the last item showing 'Show more' or 'No completed sessions'
            item.setScoreVisible(false);
            item.setIncorrectQuestionCountVisible(false);
            item.setPassageDateTime(noPassages ? R.string.examModes_noCompletedPassages : R.string.examModes_showMore);
            item.setPassageDateTimeTextColorResource(noPassages ? R.color.disabledExamMode : android.R.color.black);
            item.setArrowVisible(!noPassages);

            // A null session marks the row as holding none and keeps a recycled row from carrying
            // a stale session.
            dataWrapper.setPassage(null);
        } else {

            item.setScoreVisible(true);
            item.setIncorrectQuestionCountVisible(true);

            ExamSession examPassage = getItem(position);
            int questionCount = examPassage.getQuestionsOffsets().size();
            int correctQuestionCount = examPassage.getCorrectQuestionCount();
            // Float division keeps the fraction: 7 correct of 9 gives 77.78, which rounds to 78.
            // With 0 of 0 the result is NaN, and Math.round yields 0.
            int score = Math.round((float) correctQuestionCount / (float) questionCount * 100.0f);

            item.setPassageDateTime(examPassage.getFormattedStartTime());
            item.setScoreText(R.string.completedPassages_score, score);
            item.setIncorrectQuestionCount(questionCount, questionCount - correctQuestionCount);

            dataWrapper.setPassage(examPassage);
        }
        return item;
    }

    /**
     * Tag object on each row, letting listeners get the clicked row's session from its view.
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
