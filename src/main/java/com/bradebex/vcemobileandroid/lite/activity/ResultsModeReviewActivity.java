/*
 * Lists the questions of a finished exam session for review. The reader, exam, question offsets
 * and cached or restored questions come from ExamModeReviewActivity. onCreate registers the screen
 * with ActivityHolder and reads the menu flag, the ExamSession record and the learning-mode flag.
 * Tapping a row opens QuestionReviewActivity at that question. An optional menu item reopens the
 * score report, and a button retakes only the questions that were not answered correctly, closing
 * the results screens as it goes.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ResultsModeReviewAdapter;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;

import java.util.ArrayList;
import java.util.List;

public class ResultsModeReviewActivity extends ExamModeReviewActivity implements View.OnClickListener {

    protected static final String EXTRA_SHOW_SCORE_REPORT_MENU_ITEM = "show_score_report_menu_item";
    protected static final String EXTRA_EXAM_SESSION_ID = "exam_session_id";
    protected static final String EXTRA_IS_LEARNING_MODE_ENABLED = "is_learning_mode_enabled";
    private boolean showScoreReportMenuItem = false;
    private ExamSession session;
    private boolean isLearningModeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering as ResultsModeReview lets QuestionReviewActivity's finish-exam item close
        // this screen through ActivityHolder.
        ActivityHolder.getInstance().set(ActivityHolder.Type.ResultsModeReview, this);

        Bundle extras = getIntent().getExtras();
        // The score-report item appears only when the launching intent asks for it.
        showScoreReportMenuItem = extras.getBoolean(EXTRA_SHOW_SCORE_REPORT_MENU_ITEM, false);
        // -1 is used as the session id when the extra is missing.
        session = ExamSession.findById(this, ExamSession.class, extras.getLong(EXTRA_EXAM_SESSION_ID, -1L));
        isLearningModeEnabled = extras.getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass builds its menu first, and the score-report items are added on top of it.
        super.onCreateOptionsMenu(menu);

        if (showScoreReportMenuItem) {
            getSupportMenuInflater().inflate(R.menu.in_results_mode_review, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            case R.id.showScoreReport:
                // The results screen is rebuilt from the same reader, session, offsets and
                // question maps; this screen then finishes, so it is not left underneath.
                ActivityMediator.getInstance().startExamResultsActivity(this, getReader(), getExam(), session,
                        getQuestionOffsets(), getCachedQuestions(), getRestoredQuestions(),
                        isLearningModeEnabled);
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list adapter is built from getQuestionOffsets, so position selects the matching
        // question for the pager to open on.
        ActivityMediator.getInstance().startQuestionReviewActivity(this, getReader(), session, getQuestionOffsets(),
                getCachedQuestions(), getRestoredQuestions(), position);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(getViewHolder().takeIncorrectQuestions)) {
            // The list keeps the offsets in their original order and includes questions that were
            // never loaded.
            List<Integer> questionOffsets = getIncorrectQuestionsOffsets();

            ActivityMediator.getInstance().startQuestionActivity(this, QuestionActivity.Mode.None, getReader(),
                    getExam(), questionOffsets, isLearningModeEnabled);
            // The exam-results screen and this screen are both closed, so finishing the retake
            // does not return to the old results.
            ActivityHolder.getInstance().finish(ActivityHolder.Type.ExamResults);
            finish();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // Incorrect means total minus correct. For example, 20 offsets with 14 correct gives 6,
        // and unanswered questions count as incorrect.
        int incorrectQuestionCount = getQuestionOffsets().size() - getCorrectQuestionCount();
        getViewHolder().takeIncorrectQuestions.setText(getString(R.string.review_takeIncorrectQuestions, incorrectQuestionCount));
        // When every question is correct the button is disabled, so a retake never starts with an
        // empty list.
        getViewHolder().takeIncorrectQuestions.setEnabled(incorrectQuestionCount > 0);
        getViewHolder().takeIncorrectQuestions.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        getViewHolder().takeIncorrectQuestions.setOnClickListener(this);
    }

    @Override
    protected ListAdapter getAdapter() {
        return new ResultsModeReviewAdapter(this, getQuestionOffsets(), getCachedQuestions(), getRestoredQuestions());
    }

    /**
     * Each offset is looked up in the cached questions first and in the restored questions second.
     * A question found in neither map is not counted as correct.
     */
    private int getCorrectQuestionCount() {
        int correctQuestionCount = 0;
        for (int questionOffset : getQuestionOffsets()) {
            Question question = getCachedQuestions().get(questionOffset);
            if (question == null) {
                question = getRestoredQuestions().get(questionOffset);
            }
            if (question != null && question.isCorrected()) {
                correctQuestionCount++;
            }
        }
        return correctQuestionCount;
    }

    /**
     * The complement of getCorrectQuestionCount: an offset goes in when no question is found for
     * it or when the question is not corrected. Its size therefore always equals the total minus
     * the correct count.
     */
    private List<Integer> getIncorrectQuestionsOffsets() {
        List<Integer> offsets = new ArrayList<Integer>();
        for (int questionOffset : getQuestionOffsets()) {
            Question question = getCachedQuestions().get(questionOffset);
            if (question == null) {
                question = getRestoredQuestions().get(questionOffset);
            }
            if (question == null || !question.isCorrected()) {
                offsets.add(questionOffset);
            }
        }
        return offsets;
    }
}
