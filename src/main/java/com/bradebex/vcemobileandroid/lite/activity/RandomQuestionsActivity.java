/*
 * Lets the user pick how many questions to draw at random and starts an exam on that many distinct
 * questions. Setup mirrors the range screen: onCreate registers the screen with ActivityHolder,
 * reads the reader, the Exam record and the learning-mode flag, and builds the views only when
 * storage was not unmounted. On Start, every question offset is shuffled and the first N are
 * taken. The flow then goes to the description screen if the exam has one, or straight to the
 * question screen.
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

import java.util.Collections;
import java.util.List;

public class RandomQuestionsActivity extends VceMobileActivity implements View.OnClickListener {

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
            // The picker is limited to 1..questionCount, so the subList below always has valid
            // bounds.
            int randomQuestionCount = viewHolder.neededQuestionCount.getCurrent();

            List<Integer> allQuestionOffsets = reader.getExamStructure().getQuestionsOffsets();
            // Collections.shuffle reorders the returned list in place. Taking a prefix of a random
            // permutation gives distinct offsets with no repeats.
            Collections.shuffle(allQuestionOffsets);
            // For example, with 50 questions and a count of 20, this takes the first 20 offsets of
            // the shuffled list.
            List<Integer> questionOffsets = allQuestionOffsets.subList(0, randomQuestionCount);
            if (reader.getExamStructure().hasDescription()) {
                ActivityMediator.getInstance().startExamDescriptionActivity(RandomQuestionsActivity.this, reader, exam, questionOffsets, isLearningModeEnabled);
            } else {
                ActivityMediator.getInstance().startQuestionActivity(RandomQuestionsActivity.this, QuestionActivity.Mode.None, reader, exam, questionOffsets, isLearningModeEnabled);
            }
        }
    }

    private void setupViews() {
        setContentView(R.layout.random_questions_exam_mode);
        Aibolit.doInjections(viewHolder, this);

        // The exam's own question count is the upper limit of the picker.
        int questionCount = reader.getExamStructure().getQuestionsOffsets().size();
        viewHolder.neededQuestionCount.setRange(1, questionCount);
        int defaultRandomQuestionCount = getResources().getInteger(R.integer.defaultRandomQuestionCount);
        // The starting value is the smaller of the question count and the configured default. For
        // example, with a default of 30 and only 12 questions, the picker starts at 12.
        viewHolder.neededQuestionCount.setCurrent(questionCount < defaultRandomQuestionCount ? questionCount : defaultRandomQuestionCount);
        // Shows the total so the user knows the largest count that can be picked.
        viewHolder.totalQuestionCount.setText(getString(R.string.randomQuestionsExamMode_questionCount, questionCount));
    }

    private void setupListeners() {
        viewHolder.startExam.setOnClickListener(this);
    }

    private static class ViewHolder {

        @InjectView(R.id.randomQuestionCount)
        private NumberPicker neededQuestionCount;

        @InjectView(R.id.questionCount)
        private TextView totalQuestionCount;

        @InjectView(R.id.startExam)
        private Button startExam;
    }
}
