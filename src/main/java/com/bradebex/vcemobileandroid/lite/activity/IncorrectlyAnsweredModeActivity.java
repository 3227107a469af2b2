/*
 * Reads the exam reader, the stored exam record and a learning-mode flag from the launching
 * intent, then shows a number picker for a minimum incorrect count and the number of questions
 * answered incorrectly at least once. On start, the exam record turns the picked minimum into a
 * list of question offsets. ActivityMediator then opens either the exam description screen or the
 * question screen, depending on whether the exam structure has a description. Views and the click
 * listener are set up only while the application reports its storage still mounted. The activity
 * also registers itself in ActivityHolder under the concrete-exam-mode slot.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;
import com.valrivio.library.widgets.NumberPicker;

import java.util.List;

/**
 * Starts an exam over the questions answered incorrectly in completed sessions at least a
 * user-chosen number of times.
 */
public class IncorrectlyAnsweredModeActivity extends VceMobileActivity implements View.OnClickListener {

    /**
     * Intent extra keys: the launcher must put a Serializable ExamFileReader, a long exam id and a
     * boolean under them.
     */
    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    protected static final String EXTRA_EXAM_ID = "exam_id";
    protected static final String EXTRA_IS_LEARNING_MODE_ENABLED = "is_learning_mode_enabled";

    private final ViewHolder viewHolder = new ViewHolder();

    private ExamFileReader reader = null;

    private Exam exam = null;

    private boolean isLearningModeEnabled;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the storage check, so the holder points at this activity even when its
        // views are never built.
        ActivityHolder.getInstance().set(ActivityHolder.Type.ConcreteExamMode, this);

        Bundle extras = getIntent().getExtras();
        reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
        // -1L is passed as the id when the launcher supplied none.
        exam = Exam.findById(this, Exam.class, extras.getLong(EXTRA_EXAM_ID, -1L));
        // Learning mode stays off unless the launcher sets it.
        isLearningModeEnabled = extras.getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, false);

        // When storage was unmounted, the screen is left without content and the start button is
        // never wired.
        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Uses the reader taken from the intent in onCreate, so that extra has to be present.
        getSupportActionBar().setSubtitle(reader.getExamDisplayName());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up simply closes this screen instead of starting a parent activity.
            case android.R.id.home:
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
    public void onClick(final View v) {
        if (v.equals(viewHolder.startExam)) {
            // getCurrent first commits any text typed into the picker and clamps it to the range,
            // so a typed but unconfirmed value is used.
            int minIncorrectRetryingCount = viewHolder.incorrectRetryingCount.getCurrent();
            // The offsets the exam record selects for this minimum become the question set of the
            // new run.
            List<Integer> questionOffsets = exam.getQuestionsOffsetsWithSpecifiedIncorrectRetryingCountOrMore(minIncorrectRetryingCount);
            // Either path receives the same reader, exam, offsets and learning flag.
            if (reader.getExamStructure().hasDescription()) {
                ActivityMediator.getInstance().startExamDescriptionActivity(IncorrectlyAnsweredModeActivity.this, reader, exam, questionOffsets, isLearningModeEnabled);
            } else {
                ActivityMediator.getInstance().startQuestionActivity(IncorrectlyAnsweredModeActivity.this, QuestionActivity.Mode.None, reader, exam, questionOffsets, isLearningModeEnabled);
            }
        }
    }

    private void setupViews() {
        setContentView(R.layout.incorrectly_answered_mode);
        Aibolit.doInjections(viewHolder, this);

        // The picker's upper bound comes from the exam record; the lower bound is fixed at 1.
        int maxIncorrectRetryingCount = exam.getMaxIncorrectRetryingCount();
        // With a maximum of 3, the picker allows 1 to 3. With a maximum of 0,
        // NumberPicker.setCurrent computes max(1, min(0, x)) and shows 1.
        viewHolder.incorrectRetryingCount.setRange(1, maxIncorrectRetryingCount);
        // Starting at 1 makes the default selection match the count shown below it.
        viewHolder.incorrectRetryingCount.setCurrent(1);
        // The count shown is of every question answered incorrectly at least once.
        int questionCount = exam.getQuestionsOffsetsWithSpecifiedIncorrectRetryingCountOrMore(1).size();
        viewHolder.totalQuestionCount.setText(getString(R.string.incorrectlyAnsweredMode_questionCount, questionCount));
        // With no incorrect answers there is nothing to start.
        viewHolder.startExam.setEnabled(questionCount > 0);
    }

    private void setupListeners() {
        // The picker wires its own buttons, so only the start button needs this activity as its
        // listener.
        viewHolder.startExam.setOnClickListener(this);
    }

    /**
     * Fields are filled by Aibolit from the layout ids in their annotations.
     */
    private static class ViewHolder {

        /**
         * The picker whose value onClick reads as the minimum incorrect count.
         */
        @InjectView(R.id.incorrectRetryingCount)
        private NumberPicker incorrectRetryingCount;

        @InjectView(R.id.questionCount)
        private TextView totalQuestionCount;

        @InjectView(R.id.startExam)
        private Button startExam;
    }
}
