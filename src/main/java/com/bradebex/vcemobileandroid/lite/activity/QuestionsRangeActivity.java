/*
 * Lets the user choose a contiguous range of questions by 1-based number and starts an exam on
 * just those questions. onCreate registers the screen with ActivityHolder and reads the exam
 * reader, the Exam record and the learning-mode flag from the extras. It builds the views only
 * when storage was not unmounted. On Start, the range is checked and turned into a sublist of
 * question offsets. The exam description screen is shown first if the exam has one; otherwise the
 * question screen opens directly.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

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

public class QuestionsRangeActivity extends VceMobileActivity implements View.OnClickListener {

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
        // Registering under ConcreteExamMode lets other screens look this activity up by type
        // through ActivityHolder and finish it.
        ActivityHolder.getInstance().set(ActivityHolder.Type.ConcreteExamMode, this);

        Bundle extras = getIntent().getExtras();
        reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
        // -1 is used as the id when the extra is missing.
        exam = Exam.findById(this, Exam.class, extras.getLong(EXTRA_EXAM_ID, -1L));
        isLearningModeEnabled = extras.getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, false);

        // When storage was unmounted, no layout is set and no listeners are attached.
        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(reader.getExamDisplayName());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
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
            int questionsFrom = viewHolder.rangeFrom.getCurrent();
            int questionsTo = viewHolder.rangeTo.getCurrent();

            // Both pickers are limited to 1..total, so in practice this mostly catches a reversed
            // range; for example, from 5 to 3 shows the toast and starts nothing.
            if (questionsFrom < 1 || questionsTo < 1 || questionsFrom > questionsTo) {
                Toast.makeText(this, R.string.questionsRange_incorrectedRange, Toast.LENGTH_LONG).show();
            } else {
                // subList(from - 1, to) turns the 1-based inclusive range into Java's 0-based
                // half-open one. For example, from 3 to 5 takes indices 2, 3 and 4, which is three
                // offsets.
                List<Integer> questionOffsets = reader.getExamStructure().getQuestionsOffsets().subList(questionsFrom - 1, questionsTo);
                // A description, when the exam has one, is shown before the questions, and the
                // same offsets and flags are passed along.
                if (reader.getExamStructure().hasDescription()) {
                    ActivityMediator.getInstance().startExamDescriptionActivity(QuestionsRangeActivity.this, reader, exam, questionOffsets, isLearningModeEnabled);
                } else {
                    ActivityMediator.getInstance().startQuestionActivity(QuestionsRangeActivity.this, QuestionActivity.Mode.None, reader, exam, questionOffsets, isLearningModeEnabled);
                }
            }
        }
    }

    private void setupViews() {
        setContentView(R.layout.questions_range);
        Aibolit.doInjections(viewHolder, this);

        // The defaults cover the whole exam. With 40 questions, both pickers allow 1..40, "from"
        // starts at 1 and "to" starts at 40.
        int totalQuestionCount = reader.getExamStructure().getQuestionsOffsets().size();
        viewHolder.rangeFrom.setRange(1, totalQuestionCount);
        viewHolder.rangeFrom.setCurrent(1);
        viewHolder.rangeTo.setRange(1, totalQuestionCount);
        viewHolder.rangeTo.setCurrent(totalQuestionCount);
    }

    private void setupListeners() {
        viewHolder.startExam.setOnClickListener(this);
    }

    private static class ViewHolder {

        @InjectView(R.id.questionsRangeFrom)
        public NumberPicker rangeFrom;

        @InjectView(R.id.questionsRangeTo)
        public NumberPicker rangeTo;

        @InjectView(R.id.startExam)
        public Button startExam;
    }
}
