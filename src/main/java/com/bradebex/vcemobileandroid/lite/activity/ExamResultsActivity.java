/*
 * Shows the result of a finished exam session from its intent extras: a reader, the Exam and
 * ExamSession ids, the ordered question offsets, and two SparseArrays of Question keyed by offset.
 * A question is looked up in the cached array first and in the restored array as a fallback. The
 * score is the rounded percentage of questions marked corrected, and it is compared with the exam
 * structure's passing score scaled down by ten. A per-section list opens a review of just that
 * section's questions, and two buttons open the full review or close the activity. All state is
 * read from the intent extras on every creation.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ExamResultsSectionsReviewAdapter;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableIntegerList;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.bradebex.vcemobileandroid.lite.widget.scorebar.ScoreBar;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.ArrayList;
import java.util.List;

public class ExamResultsActivity extends VceMobileActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    protected static final String EXTRA_EXAM_ID = "exam_id";
    protected static final String EXTRA_EXAM_SESSION_ID = "exam_session_id";
    protected static final String EXTRA_QUESTION_OFFSETS = "question_offsets";
    protected static final String EXTRA_CACHED_QUESTIONS = "cached_questions";
    protected static final String EXTRA_RESTORED_QUESTIONS = "restored_questions";
    protected static final String EXTRA_IS_LEARNING_MODE_ENABLED = "is_learning_mode_enabled";

    private final ViewHolder viewHolder;

    private ExamFileReader reader;
    private Exam exam;
    private ExamSession session;
    /**
     * The order gives question numbering: index i in this list is the number passed on for each
     * question in a section review.
     */
    private List<Integer> questionOffsets;
    /**
     * Keyed by question offset; getQuestion looks here first and falls back to restoredQuestions.
     */
    private SparseArray<Question> cachedQuestions;
    private SparseArray<Question> restoredQuestions;
    private boolean isLearningModeEnabled;

    public ExamResultsActivity() {
        viewHolder = new ViewHolder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHolder.getInstance().set(ActivityHolder.Type.ExamResults, this);

        Bundle extras = getIntent().getExtras();
        reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
        // A missing id defaults to -1 before the lookup.
        exam = Exam.findById(this, Exam.class, extras.getLong(EXTRA_EXAM_ID, -1));
        session = ExamSession.findById(this, ExamSession.class, extras.getLong(EXTRA_EXAM_SESSION_ID, -1));
        // The offsets extra must be present, because getCollection is called on it directly.
        questionOffsets = ((ParcelableIntegerList) extras.getParcelable(EXTRA_QUESTION_OFFSETS)).getCollection();
        cachedQuestions = extras.getSparseParcelableArray(EXTRA_CACHED_QUESTIONS);
        restoredQuestions = extras.getSparseParcelableArray(EXTRA_RESTORED_QUESTIONS);
        isLearningModeEnabled = extras.getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, false);

        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The subtitle is set here, together with the up arrow, rather than in setupViews.
        getSupportActionBar().setSubtitle(reader.getExamDisplayName());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void setupViews() {
        setContentView(R.layout.exam_result);

        Aibolit.doInjections(viewHolder, this);

        final boolean isExamPassed = isExamPassed();
        final int passingScorePercents = getPassingScorePercents();
        final int userScorePercents = getUserScorePercents();

        viewHolder.result.setText(isExamPassed ? R.string.examResult_examPassed : R.string.examResult_examFailed);
        viewHolder.result.setTextColor(getResources().getColor(isExamPassed ? R.color.examResults_passed : R.color.examResults_failed));

        viewHolder.passingScore.setText(getString(R.string.examResult_passingScore, passingScorePercents));
        viewHolder.userScore.setText(getString(R.string.examResult_userScore, userScorePercents));

        viewHolder.passingScoreBar.setScorePercents(passingScorePercents);
        viewHolder.passingScoreBar.setMode(ScoreBar.Mode.PassingScore);

        // A zero score is given to the user bar as 1 percent, so the bar never receives 0.
        viewHolder.userScoreBar.setScorePercents(userScorePercents == 0 ? 1 : userScorePercents);
        viewHolder.userScoreBar.setMode(isExamPassed ? ScoreBar.Mode.Passed : ScoreBar.Mode.Failed);

        // The empty header shifts adapter positions by one. onItemClick reads the row's tag
        // instead of its position, so the shift does not affect it.
        viewHolder.sectionsReview.addHeaderView(new View(this));
        viewHolder.sectionsReview.setAdapter(new ExamResultsSectionsReviewAdapter(this, reader, questionOffsets, cachedQuestions, restoredQuestions));
    }

    @Override
    public void onClick(View v) {
        if (v.equals(viewHolder.showReview)) {
            ActivityMediator.getInstance().startResultsModeReviewActivity(this, reader, exam, session, questionOffsets, cachedQuestions, restoredQuestions, isLearningModeEnabled);
        } else if (v.equals(viewHolder.finish)) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExamResultsSectionsReviewAdapter.DataWrapper dataWrapper = (ExamResultsSectionsReviewAdapter.DataWrapper) view.getTag();
        int sectionID = dataWrapper.getSectionID();

        List<Integer> sectionQuestionOffsets = new ArrayList<Integer>();
        SparseArray<Question> sectionCachedQuestions = new SparseArray<Question>();
        SparseArray<Question> sectionRestoredQuestions = new SparseArray<Question>();
        List<Integer> sectionQuestionIndexNumbers = new ArrayList<Integer>();

        // For example, with offsets [100, 200, 300] where only 200 is in the chosen section, the
        // loop yields offsets [200] and index numbers [1].
        int count = questionOffsets.size();
        for (int i = 0; i < count; i++) {
            int questionOffset = questionOffsets.get(i);

            Question question = cachedQuestions.get(questionOffset);
            if (question == null) {
                question = restoredQuestions.get(questionOffset);
            }

            // A question matches when its loaded copy has this section id. Otherwise the reader's
            // section for its offset is checked, which also covers offsets found in neither array.
            if ((question != null && question.getSectionId() == sectionID) || reader.getQuestionSectionId(questionOffset) == sectionID) {
                sectionQuestionOffsets.add(questionOffset);
                // Entries are copied as found, so an offset missing from one array is stored there
                // with a null value.
                sectionCachedQuestions.put(questionOffset, cachedQuestions.get(questionOffset));
                sectionRestoredQuestions.put(questionOffset, restoredQuestions.get(questionOffset));
                sectionQuestionIndexNumbers.add(i);
            }
        }

        ActivityMediator.getInstance().startSectionReviewActivity(this, reader, exam, session, sectionQuestionOffsets, sectionCachedQuestions, sectionRestoredQuestions, sectionQuestionIndexNumbers, sectionID);
    }

    private void setupListeners() {
        viewHolder.showReview.setOnClickListener(this);
        viewHolder.finish.setOnClickListener(this);
        viewHolder.sectionsReview.setOnItemClickListener(this);
    }

    private boolean isExamPassed() {
        // Both sides are rounded first, so a raw 69.6 becomes 70 and passes a passing score of 70.
        return getUserScorePercents() >= getPassingScorePercents();
    }

    private int getPassingScorePercents() {
        // The stored passing score is divided by ten and rounded; for example 700 gives 70 and 655
        // gives 65.5, which rounds to 66.
        return Math.round(reader.getExamStructure().getPassingScore() / 10f);
    }

    private int getUserScorePercents() {
        // For example, 7 correct out of 9 gives 77.78, which rounds to 78. With no offsets, 0f/0
        // is NaN and Math.round returns 0.
        return Math.round(((float) getCorrectQuestionCount() / questionOffsets.size()) * 100);
    }

    private int getCorrectQuestionCount() {
        int correctQuestionCount = 0;
        for (int questionOffset : questionOffsets) {
            Question question = getQuestion(questionOffset);
            // Questions found in neither array count as not correct.
            if (question != null && question.isCorrected()) {
                correctQuestionCount++;
            }
        }
        return correctQuestionCount;
    }

    private Question getQuestion(int questionOffset) {
        Question question = cachedQuestions.get(questionOffset);
        if (question == null) {
            question = restoredQuestions.get(questionOffset);
        }
        return question;
    }

    private static class ViewHolder {

        @InjectView(R.id.result)
        public TextView result;

        @InjectView(R.id.passingScore)
        public TextView passingScore;

        @InjectView(R.id.userScore)
        public TextView userScore;

        @InjectView(R.id.passingScoreBar)
        public ScoreBar passingScoreBar;

        @InjectView(R.id.userScoreBar)
        public ScoreBar userScoreBar;

        @InjectView(R.id.sectionsReview)
        public ListView sectionsReview;

        @InjectView(R.id.showReview)
        public Button showReview;

        @InjectView(R.id.finishExam)
        public Button finish;
    }

}
