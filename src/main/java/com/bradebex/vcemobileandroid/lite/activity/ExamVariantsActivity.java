/*
 * Lists the variants of an opened exam and starts a run over the questions of the variant that is
 * tapped. onCreate reads the exam reader, the stored exam row and the learning-mode flag from the
 * intent, then, unless storage was reported unmounted, fills the list from the exam structure and
 * registers this activity as its item click listener. A tap takes the question offsets of the
 * variant at that position without change and passes them to ActivityMediator. The run goes
 * through the description screen when the exam structure has a description, and straight to the
 * questions otherwise.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.ExamVariant;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ExamVariantsAdapter;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.List;

public class ExamVariantsActivity extends VceMobileActivity implements AdapterView.OnItemClickListener {
    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    protected static final String EXTRA_EXAM_ID = "exam_id";
    protected static final String EXTRA_IS_LEARNING_MODE_ENABLED = "is_learning_mode_enabled";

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
        // Registers under the same ConcreteExamMode type that the sections screen uses.
        ActivityHolder.getInstance().set(ActivityHolder.Type.ConcreteExamMode, this);

        Bundle extras = getIntent().getExtras();
        reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
        // When the extra is absent, -1 is passed to findById as the id.
        exam = Exam.findById(this, Exam.class, extras.getLong(EXTRA_EXAM_ID, -1L));
        isLearningModeEnabled = extras.getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, false);

        // The list and its click listener exist only on this path, so onItemClick can only be
        // reached after it.
        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(reader.getExamDisplayName());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter built from getExams in setupViews; no header views are
        // added, so list and adapter positions match.
        ExamVariantsAdapter adapter = (ExamVariantsAdapter) viewHolder.examVariants.getAdapter();
        ExamVariant selectedVariant = adapter.getItem(position);
        List<Integer> questionOffsets = selectedVariant.getQuestionOffsets();
        if (reader.getExamStructure().hasDescription()) {
            // Same routing as on the sections screen: the description screen comes first when the
            // structure has a description, otherwise questions open in Mode.None with the same
            // arguments.
            ActivityMediator.getInstance().startExamDescriptionActivity(this, reader, exam, questionOffsets, isLearningModeEnabled);
        } else {
            ActivityMediator.getInstance().startQuestionActivity(this, QuestionActivity.Mode.None, reader, exam, questionOffsets, isLearningModeEnabled);
        }
    }

    /**
     * Initializes views' state and data.
     */
    private void setupViews() {
        setContentView(R.layout.exam_variants);
        // Injection must follow setContentView, because Aibolit looks the annotated views up in
        // the inflated layout.
        Aibolit.doInjections(viewHolder, this);
        viewHolder.examVariants.setAdapter(new ExamVariantsAdapter(this, reader.getExamStructure().getExams()));
    }

    /**
     * Initializes views' listeners.
     */
    private void setupListeners() {
        viewHolder.examVariants.setOnItemClickListener(this);
    }

    /**
     * Holder of the layout views.
     */
    private static class ViewHolder {
        /**
         * Stays null until Aibolit.doInjections fills it from the examVariants id.
         */
        @InjectView(R.id.examVariants)
        public ListView examVariants;
    }
}
