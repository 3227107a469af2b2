/*
 * Shows the sections of an opened exam as a checkable list and starts a run over the questions of
 * whichever sections are checked. onCreate reads the exam reader, the stored exam row and the
 * learning-mode flag from the intent extras, then builds the list and wires the listeners, unless
 * storage was reported unmounted. Each item click recomputes the total question count shown on the
 * start button. Pressing start joins the question offsets of the checked sections in list order
 * and hands them to ActivityMediator. The button's count is saved across recreation and restored
 * in onCreate.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.ExamSection;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ExamSectionsAdapter;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.ArrayList;
import java.util.List;

public class ExamSectionsActivity extends VceMobileActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    protected static final String EXTRA_EXAM_ID = "exam_id";
    protected static final String EXTRA_IS_LEARNING_MODE_ENABLED = "is_learning_mode_enabled";

    private static final String EXTRA_CHECKED_SECTIONS_QUESTION_COUNT = "checked_sections_question_count";

    /**
     * Holder of the layout views.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    /**
     * Whether learning mode is enabled.
     */
    private boolean isLearningModeEnabled;

    /**
     * Reads the exam.
     */
    private ExamFileReader reader = null;

    /**
     * Opened exam.
     */
    private Exam exam = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHolder.getInstance().set(ActivityHolder.Type.ConcreteExamMode, this);

        Bundle extras = getIntent().getExtras();
        reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
        // When the extra is absent, -1 is passed to findById as the id.
        exam = Exam.findById(this, Exam.class, extras.getLong(EXTRA_EXAM_ID, -1L));
        isLearningModeEnabled = extras.getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, false);

        // The view holder is injected and the listeners are attached only on this path; every
        // later method that touches viewHolder depends on it having run.
        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();

            // This runs after setupViews, so the saved count replaces the count that setupViews
            // has just computed from the new list.
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_CHECKED_SECTIONS_QUESTION_COUNT)) {
                int count = savedInstanceState.getInt(EXTRA_CHECKED_SECTIONS_QUESTION_COUNT);
                updateStartExamButtonText(count);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current total so that onCreate can put the same text back on the button after
        // recreation.
        outState.putInt(EXTRA_CHECKED_SECTIONS_QUESTION_COUNT, getCheckedSectionsQuestionCount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The subtitle shows the exam's display name, which is read from the reader taken from the
        // extras.
        getSupportActionBar().setSubtitle(reader.getExamDisplayName());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The Up button only finishes this screen, which returns to the previous activity.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list itself toggles the checked state, so this only rereads that state and refreshes
        // the count.
        updateStartExamButtonText();
    }

    @Override
    public void onClick(View v) {
        // Only the start button is handled; other views registered with this listener do nothing.
        if (v.equals(viewHolder.startExam)) {
            List<ExamSection> checkedSections = getCheckedSections();
            if (!checkedSections.isEmpty()) {
                // Offsets keep section order and are not deduplicated, e.g. sections with offsets
                // [3, 7] and [12] give [3, 7, 12].
                List<Integer> questionOffsets = new ArrayList<Integer>();
                for (ExamSection section : checkedSections) {
                    questionOffsets.addAll(section.getQuestionOffsets());
                }

                // Exams that have a description open the description screen first; otherwise
                // questions open directly in Mode.None, with the same reader, exam, offsets and
                // flag.
                if (reader.getExamStructure().hasDescription()) {
                    ActivityMediator.getInstance().startExamDescriptionActivity(this, reader, exam, questionOffsets, isLearningModeEnabled);
                } else {
                    ActivityMediator.getInstance().startQuestionActivity(this, QuestionActivity.Mode.None, reader, exam, questionOffsets, isLearningModeEnabled);
                }
            } else {
                // With nothing checked, only a short toast is shown and no screen is started.
                Toast.makeText(this, R.string.notification_selectAtLeastOneSection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Initializes views' state and data.
     */
    private void setupViews() {
        setContentView(R.layout.exam_sections);
        // Aibolit fills the annotated holder fields from the inflated layout, so it must follow
        // setContentView and come before any use of viewHolder.
        Aibolit.doInjections(viewHolder, this);
        viewHolder.examSections.setAdapter(new ExamSectionsAdapter(this, reader.getExamStructure().getSections()));
        // Sets the initial button text from whatever is checked once the adapter is in place.
        updateStartExamButtonText();
    }

    /**
     * Initializes views' listeners.
     */
    private void setupListeners() {
        viewHolder.examSections.setOnItemClickListener(this);
        viewHolder.startExam.setOnClickListener(this);
    }

    /**
     * Re-calculates question count for checked sections and
     * update the button's text.
     */
    private void updateStartExamButtonText() {
        int questionCount = getCheckedSectionsQuestionCount();
        updateStartExamButtonText(questionCount);
    }

    /**
     * Updates the button's text.
     * @param questionCount value with question count.
     */
    private void updateStartExamButtonText(int questionCount) {
        // The count fills the placeholder of the startExamWithQuestionCount string resource.
        viewHolder.startExam.setText(getString(R.string.startExamWithQuestionCount, questionCount));
    }

    /**
     * Gets list of checked sections.
     * @return the list of sections.
     */
    private List<ExamSection> getCheckedSections() {
        List<ExamSection> checkedSections = new ArrayList<ExamSection>();
        // Every adapter position is checked against the sparse array; positions missing from it
        // count as unchecked, through the false default.
        SparseBooleanArray checkedItemPositions = viewHolder.examSections.getCheckedItemPositions();
        ExamSectionsAdapter adapter = (ExamSectionsAdapter) viewHolder.examSections.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (checkedItemPositions.get(i, false)) {
                checkedSections.add(adapter.getItem(i));
            }
        }
        return checkedSections;
    }

    /**
     * Gets question count for checked sections.
     * @return question count.
     */
    private int getCheckedSectionsQuestionCount() {
        // Sums the declared counts of the checked sections, e.g. 10 and 15 give 25; with none
        // checked the result is 0.
        int questionCount = 0;
        List<ExamSection> checkedSections = getCheckedSections();
        for (ExamSection section : checkedSections) {
            questionCount += section.getQuestionCount();
        }
        return questionCount;
    }

    /**
     * Holder of the layout views.
     */
    private static class ViewHolder {
        /**
         * Both fields stay null until Aibolit.doInjections fills them by view id.
         */
        @InjectView(R.id.startExam)
        public Button startExam;

        @InjectView(R.id.examSections)
        public ListView examSections;
    }
}
