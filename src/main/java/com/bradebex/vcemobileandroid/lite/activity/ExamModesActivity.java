/*
 * Shows the mode menu for one exam file. On a fresh start it shows a loading dialog and starts a
 * loader. The loader parses the file and returns a validity flag together with a reader and an
 * Exam record. After recreation it instead restores the reader from the saved state and re-reads
 * the Exam by id. Once reader and exam are set, setAdapter builds one merged list of saved
 * sessions, exam modes and history under section titles, and rebuilds it whenever sessions are
 * deleted. Item clicks are dispatched on the row view's tag type, and the learning-mode flag is
 * saved, passed to the modes adapter and reflected in the options menu.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.Constants;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.CompletedSessionsAdapter;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ExamModesAdapter;
import com.bradebex.vcemobileandroid.lite.adapter.listview.UncompletedSessionsAdapter;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.dialog.ContinueUncompletedSessionConfirmationDialog;
import com.bradebex.vcemobileandroid.lite.dialog.DeleteExamSessionsConfirmationDialog;
import com.bradebex.vcemobileandroid.lite.dialog.OperationInProgressDialog;
import com.bradebex.vcemobileandroid.lite.task.GetExamStructureTask;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.commonsware.cwac.merge.MergeAdapter;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;

public class ExamModesActivity extends VceMobileActivity
        implements
        LoaderManager.LoaderCallbacks<Pair<Boolean, Pair<ExamFileReader, Exam>>>,
        AdapterView.OnItemClickListener,
        DeleteExamSessionsConfirmationDialog.OnExamSessionsDeletedListener {

    /**
     * Key of the Serializable File extra the caller must supply; onCreate reads it before any
     * other setup.
     */
    protected static final String EXTRA_EXAM_FILE = "exam_file";
    private static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    private static final String EXTRA_EXAM_ID = "exam_id";
    private static final String EXTRA_IS_LEARNING_MODE_ENABLED = "is_learning_mode_enabled";
    private static final String EXTRA_UNSUPPORTED_QUESTIONS_WARNING_ALREADY_SHOWED = "unsupported_questions_warning_already_showed";

    private final ViewHolder viewHolder;

    private File examFile;
    private ExamModesAdapter examModesAdapter;

    /**
     * Learning-mode flag: it chooses the action bar title and the menu icon and label, is handed
     * to each new ExamModesAdapter, and survives recreation through the saved state.
     */
    boolean isLearningModeEnabled = false;

    /**
     * Both stay null until the loader delivers a valid result or the saved state is restored;
     * setAdapter dereferences reader, so it must not run before then.
     */
    private ExamFileReader reader = null;
    private Exam exam = null;
    /**
     * Saved with the instance state, so the unsupported-questions toast appears at most once even
     * when a loader result is delivered again after recreation.
     */
    private boolean unsupportedQuestionsWarningAlreadyShowed = false;

    public ExamModesActivity() {
        viewHolder = new ViewHolder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHolder.getInstance().set(ActivityHolder.Type.ExamModes, this);

        examFile = (File) getIntent().getExtras().getSerializable(EXTRA_EXAM_FILE);

        // When the application reports that storage was unmounted, the layout, listeners and
        // loading are all skipped.
        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();

            // Both keys are present only if onSaveInstanceState found reader and exam non-null. A
            // recreation that happens before loading finished therefore falls through to the
            // loader branch.
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_EXAM_FILE_READER) && savedInstanceState.containsKey(EXTRA_EXAM_ID)) {
                unsupportedQuestionsWarningAlreadyShowed = savedInstanceState.getBoolean(EXTRA_UNSUPPORTED_QUESTIONS_WARNING_ALREADY_SHOWED);
                reader = (ExamFileReader) savedInstanceState.getSerializable(EXTRA_EXAM_FILE_READER);
                // The Exam is carried by its id and read back from the database, not serialized
                // like the reader.
                exam = Exam.findById(getApplicationContext(), Exam.class, savedInstanceState.getLong(EXTRA_EXAM_ID));
                isLearningModeEnabled = savedInstanceState.getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED);

                setAdapter();
            } else {
                // The dialog is hidden again in onLoadFinished.
                OperationInProgressDialog.show(getSupportFragmentManager(), OperationInProgressDialog.Type.Loading);
                // With id 0, an existing loader for this activity is reused if one exists;
                // otherwise onCreateLoader is called. Either way the result arrives in
                // onLoadFinished.
                getSupportLoaderManager().initLoader(0, null, this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Skipped while loading is still in progress, which makes onCreate start the loader again
        // on recreation.
        if (reader != null && exam != null) {
            outState.putSerializable(EXTRA_EXAM_FILE_READER, reader);
            outState.putLong(EXTRA_EXAM_ID, exam.getId());
        }

        outState.putBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, isLearningModeEnabled);
        outState.putBoolean(EXTRA_UNSUPPORTED_QUESTIONS_WARNING_ALREADY_SHOWED, unsupportedQuestionsWarningAlreadyShowed);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportMenuInflater().inflate(R.menu.exam_modes, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getSupportActionBar().setTitle(isLearningModeEnabled ? R.string.examModes_learningModeTitle : R.string.examModes_title);

        MenuItem learningModeMenuItem = menu.findItem(R.id.learningMode);
        // The item is hidden until getAdapter has built the modes adapter, which needs loaded data
        // and at least one question. This keeps examModesAdapter non-null whenever the toggle can
        // be selected.
        learningModeMenuItem.setVisible(examModesAdapter != null);
        learningModeMenuItem.setIcon(isLearningModeEnabled ? R.drawable.ic_menu_learning_mode_checked : R.drawable.ic_menu_learning_mode_default);
        learningModeMenuItem.setTitle(isLearningModeEnabled ? R.string.examModesMenu_disableLearningMode : R.string.examModesMenu_enableLearningMode);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.learningMode:
                // The flag is flipped, pushed to the current modes adapter so its rows follow it,
                // and the menu is invalidated so onPrepareOptionsMenu updates the title, icon and
                // label.
                isLearningModeEnabled = !isLearningModeEnabled;
                examModesAdapter.setIsLearningModeEnabled(isLearningModeEnabled);
                supportInvalidateOptionsMenu();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // setupListeners registers the list for context menus. The row's tag tells which
        // sub-adapter made it, and only rows carrying a non-null session open the delete
        // confirmation; every other row gets no menu.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        View targetView = adapterContextMenuInfo.targetView;
        Object tag = targetView.getTag();

        ExamSession session = null;
        if (tag instanceof UncompletedSessionsAdapter.DataWrapper) {
            UncompletedSessionsAdapter.DataWrapper dataWrapper = (UncompletedSessionsAdapter.DataWrapper) tag;
            session = dataWrapper.getSession();
        } else if (tag instanceof CompletedSessionsAdapter.DataWrapper) {
            CompletedSessionsAdapter.DataWrapper dataWrapper = (CompletedSessionsAdapter.DataWrapper) tag;
            session = dataWrapper.getSession();
        }

        if (session != null) {
            DeleteExamSessionsConfirmationDialog.newInstance(session).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public Loader<Pair<Boolean, Pair<ExamFileReader, Exam>>> onCreateLoader(int id, Bundle args) {
        // The loader parses examFile and delivers a validity flag plus the reader and Exam to
        // onLoadFinished.
        return new GetExamStructureTask(this, examFile);
    }

    @Override
    public void onLoadFinished(Loader<Pair<Boolean, Pair<ExamFileReader, Exam>>> loader, Pair<Boolean, Pair<ExamFileReader, Exam>> data) {
        // Posted to the main thread so the dialog fragment is removed after this callback returns
        // rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                OperationInProgressDialog.hide(getSupportFragmentManager());
            }
        });

        boolean isValid = data.first;
        // An unusable file shows a toast and closes the activity without reading data.second.
        if (!isValid) {
            Toast.makeText(this, R.string.notification_invalidExamFile, Toast.LENGTH_LONG).show();
            finish();
        } else {
            reader = data.second.first;
            exam = data.second.second;

            setAdapter();

            // The flag is set before the toast is posted, so a repeated delivery of the same
            // result cannot show it twice.
            if (reader.getExamStructure().containsUnsupportedQuestions() && !unsupportedQuestionsWarningAlreadyShowed) {
                unsupportedQuestionsWarningAlreadyShowed = true;

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExamModesActivity.this, R.string.notification_examContainsUnsupportedQuestions, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Pair<Boolean, Pair<ExamFileReader, Exam>>> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row's tag names the sub-adapter that produced it; tags of any other type are
        // ignored.
        Object tag = view.getTag();

        // Rows of the modes adapter carry their own action, so this activity does not need to know
        // the modes.
        if (tag instanceof ExamModesAdapter.DataWrapper) {
            ((ExamModesAdapter.DataWrapper) tag).getRunnable().run();
        } else if (tag instanceof UncompletedSessionsAdapter.DataWrapper) {
            ExamSession session = ((UncompletedSessionsAdapter.DataWrapper) tag).getSession();

            if (session == null) { // "see all" button
                ActivityMediator.getInstance().startUncompletedSessionsActivity(this, reader, exam);
            } else {
                ContinueUncompletedSessionConfirmationDialog.newInstance(reader, exam, session).show(getSupportFragmentManager(), null);
            }
        } else if (tag instanceof CompletedSessionsAdapter.DataWrapper) {
            ExamSession session = ((CompletedSessionsAdapter.DataWrapper) tag).getSession();

            if (session == null) { // "see all" button
                ActivityMediator.getInstance().startCompletedSessionsActivity(this, reader, exam);
            } else {
                ActivityMediator.getInstance().startResultsModeReviewActivity(this, reader, exam, session);
            }
        }
    }

    @Override
    public void onExamSessionsDeleted() {
        // Rebuilding creates fresh session adapters, so the deleted session disappears from both
        // session lists.
        setAdapter();
    }

    private void setupViews() {
        setContentView(R.layout.exam_modes);

        // Aibolit fills the annotated ViewHolder fields from this activity's content view, so it
        // must run after setContentView.
        Aibolit.doInjections(viewHolder, this);
    }

    private void setupListeners() {
        viewHolder.examModes.setOnItemClickListener(this);
        registerForContextMenu(viewHolder.examModes);
    }

    private void setAdapter() {
        // Called only once reader and exam are set: after a load, after a restore, or after a
        // deletion.
        getSupportActionBar().setSubtitle(reader.getExamDisplayName());

        int questionCount = reader.getExamStructure().getQuestionCount();

        // With zero questions the list is hidden, the message is shown and no adapter is built.
        if (questionCount == 0) {
            viewHolder.examModes.setVisibility(View.GONE);
            viewHolder.noQuestions.setVisibility(View.VISIBLE);
        } else {
            viewHolder.examModes.setVisibility(View.VISIBLE);
            viewHolder.noQuestions.setVisibility(View.GONE);

            // Swapping the adapter would otherwise reset the list's scroll position. Saving the
            // list state first and restoring it afterwards keeps the position, for example after a
            // deletion.
            Parcelable state = viewHolder.examModes.onSaveInstanceState();
            viewHolder.examModes.setAdapter(getAdapter());
            viewHolder.examModes.onRestoreInstanceState(state);
        }

        // Refreshes the menu so the learning-mode item appears once examModesAdapter exists.
        supportInvalidateOptionsMenu();
    }

    /**
     * Builds new sub-adapters on every call so the session lists match the database. In the lite
     * build the order is nag row, saved sessions, modes, history; otherwise the nag row is
     * omitted.
     */
    private ListAdapter getAdapter() {
        View examModeTakeTitleView = getLayoutInflater().inflate(R.layout.title, null);
        ((TextView) examModeTakeTitleView.findViewById(R.id.title)).setText(R.string.examModes_takeTitle);

        View examModeSavedSessionsTitleView = getLayoutInflater().inflate(R.layout.title, null);
        ((TextView) examModeSavedSessionsTitleView.findViewById(R.id.title)).setText(R.string.examModes_savedSessionsTitle);

        View examModeHistoryTitleView = getLayoutInflater().inflate(R.layout.title, null);
        ((TextView) examModeHistoryTitleView.findViewById(R.id.title)).setText(R.string.examModes_historyTitle);

        MergeAdapter adapter = new MergeAdapter();

        if (Constants.IS_LITE_VERSION) {
            View view = getLayoutInflater().inflate(R.layout.lite_version_nag, null);
            TextView infoTextView = (TextView) view.findViewById(R.id.liteVersionLimitationsInfo);
            // Both question counts from the exam structure are formatted into the limitation
            // message.
            infoTextView.setText(getString(R.string.examModes_liteVersionLimitationsInfo, reader.getExamStructure().getQuestionCount(), reader.getExamStructure().getRealQuestionCount()));
            Button getFullVersionBtn = (Button) view.findViewById(R.id.getFullVersion);
            getFullVersionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every ".lite" is stripped from the package name to form the store id, for
                    // example "com.bradebex.vcemobileandroid.lite" becomes
                    // "com.bradebex.vcemobileandroid".
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName().replace(".lite", "")));
                    startActivity(marketIntent);
                }
            });

            adapter.addView(view);

        }
        adapter.addView(examModeSavedSessionsTitleView);
        adapter.addAdapter(new UncompletedSessionsAdapter(this, exam, true));
        adapter.addView(examModeTakeTitleView);
        // The assignment inside the call keeps a reference so the learning-mode toggle can update
        // this adapter later.
        adapter.addAdapter(examModesAdapter = new ExamModesAdapter(this, reader, exam, isLearningModeEnabled));
        adapter.addView(examModeHistoryTitleView);
        adapter.addAdapter(new CompletedSessionsAdapter(this, exam, true));

        return adapter;
    }

    /**
     * Aibolit fills these fields using the view ids in their annotations.
     */
    private static class ViewHolder {
        @InjectView(R.id.noQuestions)
        public TextView noQuestions;

        @InjectView(R.id.examModes)
        public ListView examModes;
    }

}
