/*
 * Lists an exam's completed sessions, opens a session's review on tap and lets the user select
 * several sessions for deletion through a contextual action bar. A long press switches the
 * ListView into multiple-choice mode and starts the action mode; later taps toggle rows and
 * refresh whether Delete is enabled, and ending the action mode returns the list to no-choice
 * mode. Delete opens a confirmation dialog with the checked sessions, and onExamSessionsDeleted
 * rebuilds the adapter, which closes the screen when no completed sessions remain. Whether
 * actionMode is null decides how a tap is handled.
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
import com.bradebex.vcemobileandroid.lite.adapter.listview.CompletedSessionsAdapter;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.dialog.DeleteExamSessionsConfirmationDialog;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.ArrayList;
import java.util.List;

public class CompletedSessionsActivity extends VceMobileActivity implements AdapterView.OnItemClickListener,
                                                                            AdapterView.OnItemLongClickListener,
                                                                            DeleteExamSessionsConfirmationDialog.OnExamSessionsDeletedListener
{

    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    protected static final String EXTRA_EXAM_ID = "exam_id";

    private final ViewHolder viewHolder = new ViewHolder();
    private ExamFileReader reader = null;
    private Exam exam = null;

    /**
     * Non-null only between startActionMode in onItemLongClick and onDestroyActionMode.
     */
    private ActionMode actionMode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityHolder.getInstance().set(ActivityHolder.Type.ConcreteExamMode, this);

        Bundle extras = getIntent().getExtras();
        this.reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
        // The exam id defaults to -1 when the extra is missing, and that id is passed to
        // Exam.findById.
        this.exam = Exam.findById(this, Exam.class, extras.getLong(EXTRA_EXAM_ID, -1));

        if (!getVceMobileApplication().wasStorageUnmounted())
        {
            setupViews();
            setupListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(reader.getExamDisplayName());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isProcessed;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                isProcessed = true;
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }

        return isProcessed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Outside action mode, each row's tag holds the adapter's DataWrapper, and the session to
        // review is taken from it.
        if (actionMode == null)
        {
            CompletedSessionsAdapter.DataWrapper dataWrapper = (CompletedSessionsAdapter.DataWrapper) view.getTag();
            ExamSession session = dataWrapper.getSession();
            ActivityMediator.getInstance().startResultsModeReviewActivity(this, reader, exam, session);
        }
        else
        {
            // In multiple-choice mode the ListView has already toggled the tapped row before
            // calling this listener, so only the Delete item's enabled state needs refreshing.
            updateContextualActionBar();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        boolean isProcessed = true;
        if (actionMode != null)
        {
            // Returning false leaves the long press unconsumed while an action mode is already
            // running.
            isProcessed = false;
        }
        else
        {
            // The choice mode must be multiple before setItemChecked, because the ListView ignores
            // checks while in no-choice mode.
            setListViewMultipleChoiceMode(true);
            viewHolder.completedSessions.setItemChecked(position, true);
            actionMode = startActionMode(new CustomActionModeCallback());
            // Must follow startActionMode, since it reads the Delete item from the menu that
            // onCreateActionMode inflated into actionMode.
            updateContextualActionBar();
        }

        return isProcessed;
    }

    @Override
    public void onExamSessionsDeleted()
    {
        // Rebuilding the adapter rereads the completed sessions and closes the screen if the
        // deletion left none.
        setAdapter();
    }

    private class CustomActionModeCallback implements ActionMode.Callback
    {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.sessions_context_menu, menu);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Clearing the field makes later taps open reviews again; leaving multiple-choice mode
            // also clears all checks.
            actionMode = null;
            setListViewMultipleChoiceMode(false);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // The menu is never changed after creation, so false is returned.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            boolean isProcessed;
            switch (item.getItemId())
            {
                case R.id.delete:
                    // The dialog receives the sessions that are checked at the moment Delete is
                    // tapped.
                    DeleteExamSessionsConfirmationDialog dialog = DeleteExamSessionsConfirmationDialog.newInstance(getCheckedExamSessions());
                    dialog.show(getSupportFragmentManager(), null);
                    isProcessed = true;
                    break;
                default:
                    isProcessed = false;
                    break;
            }

            return isProcessed;
        }

    }

    private void setupViews()
    {
        setContentView(R.layout.completed_passages);
        Aibolit.doInjections(viewHolder, this);
        setAdapter();
    }

    private void setupListeners()
    {
        viewHolder.completedSessions.setOnItemClickListener(this);
        viewHolder.completedSessions.setOnItemLongClickListener(this);
    }

    private void setAdapter()
    {
        // With no completed sessions, for example after the last one was deleted, the screen
        // closes instead of showing an empty list.
        if (ExamSession.getCompletedSessions(this, exam).size() == 0)
        {
            finish();
        }
        else
        {
            // Saving and restoring the list state around the new adapter keeps the list's position
            // across a reload.
            Parcelable listViewState = viewHolder.completedSessions.onSaveInstanceState();
            viewHolder.completedSessions.setAdapter(new CompletedSessionsAdapter(this, exam, false));
            viewHolder.completedSessions.onRestoreInstanceState(listViewState);
        }
    }

    private void setListViewMultipleChoiceMode(boolean isMultipleChoiceMode)
    {
        viewHolder.completedSessions.setChoiceMode(isMultipleChoiceMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        ((CompletedSessionsAdapter) viewHolder.completedSessions.getAdapter()).notifyDataSetInvalidated();
        if (!isMultipleChoiceMode)
        {
            // Leaving multiple-choice mode drops all checks, so the next action mode starts with
            // nothing selected.
            viewHolder.completedSessions.clearChoices();
        }
    }

    private void updateContextualActionBar()
    {
        MenuItem deleteMenuItem = actionMode.getMenu().findItem(R.id.delete);

        List<ExamSession> checkedExamSessions = getCheckedExamSessions();
        int numberOfCheckedExamSessions = checkedExamSessions.size();

        deleteMenuItem.setEnabled(numberOfCheckedExamSessions > 0);
    }

    private List<ExamSession> getCheckedExamSessions()
    {
        List<ExamSession> result = new ArrayList<ExamSession>();
        CompletedSessionsAdapter adapter = (CompletedSessionsAdapter) viewHolder.completedSessions.getAdapter();
        SparseBooleanArray selectedItems = viewHolder.completedSessions.getCheckedItemPositions();
        // Checked positions are read with false as the default, so rows never touched count as
        // unchecked. For example, with rows 0 and 2 checked out of 4, items 0 and 2 are returned
        // in list order.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (selectedItems.get(i, false))
            {
                result.add(adapter.getItem(i));
            }
        }

        return result;
    }

    /**
     * Wraps all views used in this Activity in order to make them injectable
     * via Aibolit.
     */
    private static class ViewHolder
    {
        @InjectView(R.id.completedPassages) public ListView completedSessions;
    }

}
