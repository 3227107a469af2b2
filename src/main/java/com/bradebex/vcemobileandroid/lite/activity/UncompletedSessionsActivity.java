/*
 * Lists one exam's uncompleted sessions and opens a continue-confirmation dialog when a row is
 * tapped; a long press starts a contextual action bar for deleting several sessions. onCreate
 * reads the exam reader and exam id from the intent and, if storage was not unmounted, fills the
 * list from the database. While actionMode is non-null the list is in multiple-choice mode, taps
 * only toggle checks and refresh the delete item, and ending the mode returns the list to
 * no-choice mode. After a deletion the list reloads, and the activity closes when no sessions
 * remain.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.UncompletedSessionsAdapter;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.dialog.ContinueUncompletedSessionConfirmationDialog;
import com.bradebex.vcemobileandroid.lite.dialog.DeleteExamSessionsConfirmationDialog;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which represents the uncompleted exam sessions of the selected exam.
 */
public class UncompletedSessionsActivity extends VceMobileActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DeleteExamSessionsConfirmationDialog.OnExamSessionsDeletedListener {

    /**
     * Keys for the launching intent: the reader is read as a Serializable and the exam id as a
     * long.
     */
    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    protected static final String EXTRA_EXAM_ID = "exam_id";
    private final ViewHolder viewHolder = new ViewHolder();

    private ExamFileReader reader = null;
    private Exam exam = null;
    /**
     * Non-null only between startActionMode in onItemLongClick and onDestroyActionMode, which
     * clears it.
     */
    private ActionMode actionMode = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with ActivityHolder under the ConcreteExamMode type.
        ActivityHolder.getInstance().set(ActivityHolder.Type.ConcreteExamMode, this);

        Bundle data = getIntent().getExtras();
        this.reader = (ExamFileReader) data.getSerializable(EXTRA_EXAM_FILE_READER);
        // A missing id extra falls back to -1 before the lookup.
        this.exam = Exam.findById(this, Exam.class, data.getLong(EXTRA_EXAM_ID, -1));

        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // reader is used here even when setupViews was skipped, so the reader extra must be
        // present.
        getSupportActionBar().setSubtitle(reader.getExamDisplayName());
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
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (actionMode == null) {
            // Each row view is tagged with the adapter's DataWrapper, whose session is passed to
            // the dialog.
            UncompletedSessionsAdapter.DataWrapper dataWrapper = (UncompletedSessionsAdapter.DataWrapper) view.getTag();
            ContinueUncompletedSessionConfirmationDialog.newInstance(reader, exam, dataWrapper.getSession())
                    .show(getSupportFragmentManager(), null);
        } else {
            // In multiple-choice mode the list has already toggled the row's check before this
            // listener runs, so only the delete item needs refreshing.
            updateContextualActionBar();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean consumed = true;

        if (actionMode != null) {
            // While a selection is active the long press is not consumed and no second action mode
            // starts.
            consumed = false;
        } else {
            // Choice mode must be on before setItemChecked, because in CHOICE_MODE_NONE the list
            // does not record checks.
            setListViewMultipleChoiceMode(true);
            viewHolder.uncompletedSessions.setItemChecked(position, true);

            // starts a new CAB
            actionMode = startActionMode(new CustomActionModeCallback());
            // Must run after actionMode is assigned, since it reads that mode's menu. With the
            // pressed row checked, delete starts enabled.
            updateContextualActionBar();
        }
        return consumed;
    }

    @Override
    public void onExamSessionsDeleted() {
        // Reloads from the database after a deletion; if no uncompleted sessions remain,
        // setAdapter finishes the activity. The deletion ends the selection, so its checks do not
        // carry over to the shifted rows.
        if (actionMode != null) {
            actionMode.finish();
        }
        setAdapter();
    }

    private void setupViews() {
        setContentView(R.layout.uncompleted_passages);
        Aibolit.doInjections(viewHolder, this);
        setAdapter();
    }

    private void setupListeners() {
        viewHolder.uncompletedSessions.setOnItemClickListener(this);
        viewHolder.uncompletedSessions.setOnItemLongClickListener(this);
    }

    private void setAdapter() {
        List<ExamSession> sessions = ExamSession.getUncompletedSessions(this, exam);
        // An empty result finishes the activity, for example after the last session is deleted or
        // when none existed at launch.
        if (sessions.size() == 0) {
            this.finish();
        } else {
            // workaround to preserve the lists position
            Parcelable state = viewHolder.uncompletedSessions.onSaveInstanceState();
            viewHolder.uncompletedSessions.setAdapter(new UncompletedSessionsAdapter(this, exam, false));
            viewHolder.uncompletedSessions.onRestoreInstanceState(state);
        }
    }

    private void setListViewMultipleChoiceMode(boolean enable) {
        // sets the list view choice mode
        viewHolder.uncompletedSessions.setChoiceMode(enable
                ? ListView.CHOICE_MODE_MULTIPLE
                : ListView.CHOICE_MODE_NONE);
        // forces list data redrawing
        ((UncompletedSessionsAdapter) viewHolder.uncompletedSessions.getAdapter()).notifyDataSetInvalidated();
        // uncheck all checked items
        if (!enable) {
            viewHolder.uncompletedSessions.clearChoices();
        }
    }

    // updating CAB state depending if any item is checked
    private void updateContextualActionBar() {
        // Called only while actionMode is non-null. Unchecking the last checked row, for example,
        // leaves a count of 0 and disables delete.
        MenuItem deleteMenuItem = actionMode.getMenu().findItem(R.id.delete);
        List<ExamSession> checkedExamSessions = getCheckedExamSessions();
        int checkedExamSessionCount = checkedExamSessions.size();

        deleteMenuItem.setEnabled(checkedExamSessionCount > 0);
    }

    private List<ExamSession> getCheckedExamSessions() {
        List<ExamSession> checkedExamSessions = new ArrayList<ExamSession>();

        UncompletedSessionsAdapter listAdapter = (UncompletedSessionsAdapter) viewHolder.uncompletedSessions.getAdapter();
        // Positions absent from this array count as unchecked through the false default in the
        // loop below.
        SparseBooleanArray checkedItems = viewHolder.uncompletedSessions.getCheckedItemPositions();

        // Only positions within the adapter's current count are read, so stale checks beyond it
        // are ignored.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (checkedItems.get(i, false)) {
                checkedExamSessions.add(listAdapter.getItem(i));
            }
        }
        return checkedExamSessions;
    }

    /**
     * Implements the contextual action bar callbacks
     */
    private class CustomActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.sessions_context_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first so that later taps open the continue dialog again instead of updating
            // the action bar.
            actionMode = null;
            // Runs however the mode ends, including actionMode.finish() after a deletion, so
            // checks and check boxes are always cleared.
            setListViewMultipleChoiceMode(false);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False reports that the menu was not changed here; the delete item's state is managed
            // by updateContextualActionBar.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result;
            switch (item.getItemId()) {
                case R.id.delete:
                    // The checked sessions are collected at click time. This activity implements
                    // the dialog's listener interface, whose onExamSessionsDeleted refreshes the
                    // list.
                    DeleteExamSessionsConfirmationDialog.newInstance(getCheckedExamSessions())
                            .show(getSupportFragmentManager(), null);
                    result = true;
                    break;
                default:
                    result = false;
            }
            return result;
        }
    }

    /**
     * Filled by Aibolit from the layout in setupViews.
     */
    private static class ViewHolder {
        @InjectView(value = R.id.uncompletedPassages)
        public ListView uncompletedSessions;
    }
}
