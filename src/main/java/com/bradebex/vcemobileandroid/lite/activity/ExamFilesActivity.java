/*
 * Lists the exam categories (directories) and exam files of one directory, directories first.
 * onCreate starts a shared WebServer if none runs and clears the ExamFileReader cache. In a full
 * non-debug build it finishes unless a launch key extra is present; otherwise it takes the
 * directory from the extras or falls back to the app root. onResume rebuilds the list through
 * setAdapter after checking the SD card. A long press enters a contextual action mode with
 * multiple choice, in which clicks refresh whether rename, move and delete are offered. Checked
 * rows survive a pause through checkedItems, and onDestroy of the root instance shuts the server
 * down.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.ExamFileType;
import com.bradebex.vcemobileandroid.lite.Constants;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.VceMobileApplication;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ExamFilesAdapter;
import com.bradebex.vcemobileandroid.lite.dialog.ComposeFeedbackDialog;
import com.bradebex.vcemobileandroid.lite.dialog.CreateExamCategoryDialog;
import com.bradebex.vcemobileandroid.lite.dialog.DeleteExamFilesConfirmationDialog;
import com.bradebex.vcemobileandroid.lite.dialog.MediaWasUnmountedDialog;
import com.bradebex.vcemobileandroid.lite.dialog.NoSdCardDialog;
import com.bradebex.vcemobileandroid.lite.dialog.RenameExamCategoryDialog;
import com.bradebex.vcemobileandroid.lite.dialog.SdCardNotWritableDialog;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.bradebex.vcemobileandroid.lite.util.SystemUtil;
import com.bradebex.vcemobileandroid.lite.webserver.WebServer;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExamFilesActivity extends VceMobileActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * In full release builds onCreate requires this key, and onItemClick passes its value on to
	 * the category screens it opens.
	 */
	protected final static String EXTRA_LAUNCH_KEY = "launch_key";
	protected final static String EXTRA_CURRENT_EXAM_CATEGORY_DIRECTORY = "current_exam_category_directory";
	private final ViewHolder viewHolder = new ViewHolder();
	private File currentExamFilesDirectory = null;
	/**
	 * Snapshot of the checks taken in onPause while multiple choice is active; onResume reapplies
	 * it and resets it to null.
	 */
	private boolean[] checkedItems;
	/**
	 * Non-null only while the contextual action mode is active; clicks test it to choose between
	 * opening an item and selecting it.
	 */
	private ActionMode actionMode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Nested category screens share one server, so it starts only if not yet running.
		if (!WebServer.isRunning()) {
			WebServer.initialize(this);
		}

		ExamFileReader.clearCache(this);

		Bundle extras = getIntent().getExtras();

		// A full release build launched without the key finishes at once and skips setupViews,
		// leaving currentExamFilesDirectory null, which onDestroy treats like the root. Debug
		// builds and builds that are not full always continue.
		if (!SystemUtil.isDebugVersion(this) && Constants.IS_FULL_VERSION && (extras == null || !extras.containsKey(EXTRA_LAUNCH_KEY))) {
			finish();
		} else {
			// A missing extra, or no extras at all, falls back to the app's root directory.
			currentExamFilesDirectory = extras != null ? (File) extras.getSerializable(EXTRA_CURRENT_EXAM_CATEGORY_DIRECTORY) : null;
			if (currentExamFilesDirectory == null) {
				currentExamFilesDirectory = FileSystemUtil.getVceMobileDirectory(this);
			}

			setupViews();
			setupListeners();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// One flag per adapter position, e.g. a list of 4 with rows 1 and 3 checked is saved as
		// false, true, false, true.
		if (viewHolder.examFiles.getChoiceMode() != ListView.CHOICE_MODE_NONE) {
			int count = viewHolder.examFiles.getAdapter().getCount();
			checkedItems = new boolean[count];
			SparseBooleanArray checkedItemPositions = viewHolder.examFiles.getCheckedItemPositions();
			for (int i = 0; i < count; i++) {
				checkedItems[i] = checkedItemPositions.get(i, false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		VceMobileApplication app = getVceMobileApplication();
		if (app.wasStorageUnmounted()) {
			// The unmount flag is cleared here so the notice is handled once; the dialog appears
			// only when another activity was closed because of the unmount.
			app.setWasStorageUnmounted(false);

			if (app.isSomeActivityFinishedBecauseMediaWasUnmounted()) {
				app.setIsSomeActivityFinishedBecauseMediaWasUnmounted(false);
				MediaWasUnmountedDialog.newInstance().show(getSupportFragmentManager(), null);
			}
		}

		// The list is rebuilt on every resume so changes made by other screens, such as added or
		// moved files, appear.
		setAdapter();

		if (checkedItems != null) {
			// Saved checks are reapplied only if the item count is unchanged; 5 saved flags
			// against a list of 6 are dropped, because positions would no longer map to the same
			// files.
			if (checkedItems.length == viewHolder.examFiles.getAdapter().getCount()) {
				for (int i = 0; i < checkedItems.length; i++) {
					viewHolder.examFiles.setItemChecked(i, checkedItems[i]);
				}
			}
			checkedItems = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only the root instance stops the shared server; a category's instance leaves it to the root.
		if (WebServer.isRunning() && (currentExamFilesDirectory == null || isInRootDirectory())) {
			WebServer.shutdown();
		}

		// The reader cache is cleared both when a file list is created and when one is destroyed.
		ExamFileReader.clearCache(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only a category directory shows the Up arrow and its own name as title; the root keeps
		// the default title.
		if (!isInRootDirectory()) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(currentExamFilesDirectory.getName());
		}

		getSupportMenuInflater().inflate(R.menu.exam_files, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// At the root Up does nothing, since there is no parent list to return to.
				if (!isInRootDirectory()) {
					finish();
				}
				break;
			case R.id.createExamCategory:
				CreateExamCategoryDialog.newInstance(currentExamFilesDirectory).show(getSupportFragmentManager(), null);
				break;
			case R.id.addLocalFile:
				ActivityMediator.getInstance().startAddLocalFilesActivity(this, currentExamFilesDirectory);
				break;
			case R.id.downloadFile:
				ActivityMediator.getInstance().startPrivateExamKeyActivity(this, currentExamFilesDirectory);
				break;
			case R.id.preferences:
				ActivityMediator.getInstance().startPreferencesActivity(this);
				break;
			case R.id.sendFeedback:
				ComposeFeedbackDialog.newInstance().show(getSupportFragmentManager(), null);
				break;
			case R.id.about:
				ActivityMediator.getInstance().startAboutActivity(this);
				break;
			default:
				// Unhandled items go to the superclass and skip the return true below.
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside action mode a click opens the item; inside it the ListView has already toggled
		// the row's check, so only the menu needs refreshing.
		if (actionMode == null) {
			File examFile = ((ExamFilesAdapter) viewHolder.examFiles.getAdapter()).getItem(position);
			if (examFile.isDirectory()) {
				// A directory opens a new instance of this activity for that category, which then
				// lists that directory.
				ActivityMediator.getInstance().startExamFilesActivity(this, getIntent().getExtras().getString(EXTRA_LAUNCH_KEY), examFile);
			} else {
				// Case-study exam types are rejected with a toast; every other type goes to the
				// exam modes screen.
				ExamFileType fileType = new ExamFileReader(examFile).getType();
				if (fileType == ExamFileType.VceCaseStudy || fileType == ExamFileType.Vce2CaseStudy) {
					Toast.makeText(this, R.string.notification_unsupportedExamFileType, Toast.LENGTH_SHORT).show();
				} else {
					ActivityMediator.getInstance().startExamModesActivity(this, examFile);
				}
			}
		} else {
			updateContextualActionBar();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = true;

		if (actionMode != null) {
			// in action mode the click is left to onItemClick
			result = false;
		} else {
			// Multiple choice must be on before setItemChecked, or the check on the pressed row
			// has no effect.
			setListViewMultipleChoiceMode(true);
			viewHolder.examFiles.setItemChecked(position, true);

			// Storing the mode makes later clicks select rows until onDestroyActionMode resets it.
			actionMode = startActionMode(new CustomActionModeCallback());
			updateContextualActionBar();
		}

		return result;
	}

	/**
	 * Public so the list can be refreshed after a change made elsewhere; finishing the mode runs
	 * onDestroyActionMode, which clears the choices before the rebuild.
	 */
	public void updateExamFileList() {
		// A dialog's change ends the selection, so its checks do not carry over to the changed list.
		if (actionMode != null) {
			actionMode.finish();
		}
		setAdapter();
	}

	private void setupViews() {
		setContentView(R.layout.exam_files);
		Aibolit.doInjections(viewHolder, this);
	}

	private void setupListeners() {
		viewHolder.examFiles.setOnItemClickListener(this);
		viewHolder.examFiles.setOnItemLongClickListener(this);
	}

	private void setAdapter() {
		// If the card check fails, a dialog is shown and the current adapter is kept unchanged.
		if (checkSdCard()) {
			List<File> examFiles = getExamFiles();
			// An empty directory shows the notice text in place of the list.
			if (examFiles.size() == 0) {
				viewHolder.noExamFilesText.setVisibility(View.VISIBLE);
				viewHolder.examFiles.setVisibility(View.GONE);
			} else {
				viewHolder.noExamFilesText.setVisibility(View.GONE);
				viewHolder.examFiles.setVisibility(View.VISIBLE);

				// The ListView's saved state keeps its scroll position across the adapter swap.
				Parcelable state = viewHolder.examFiles.onSaveInstanceState();
				viewHolder.examFiles.setAdapter(new ExamFilesAdapter(this, getExamFiles()));
				viewHolder.examFiles.onRestoreInstanceState(state);
			}
		}
	}

	/**
	 * Returns true only when a card is present and writable; on first run it also creates the app
	 * directory and extracts a sample exam into it.
	 */
	private boolean checkSdCard() {
		boolean result = false;

		if (!FileSystemUtil.hasSdCard()) {
			NoSdCardDialog.newInstance().show(getSupportFragmentManager(), null);
		} else {
			if (!FileSystemUtil.isSdCardWriteable()) {
				SdCardNotWritableDialog.newInstance().show(getSupportFragmentManager(), null);
			} else {
				if (!FileSystemUtil.getVceMobileDirectory(this).exists()) {
					FileSystemUtil.extractSampleExam(this, FileSystemUtil.getVceMobileDirectoryOrCreate(this));
				}

				result = true;
			}
		}

		return result;
	}

	private void setListViewMultipleChoiceMode(boolean isMultipleChoiceMode) {
		// The adapter is invalidated so its rows are redrawn under the new choice mode.
		viewHolder.examFiles.setChoiceMode(isMultipleChoiceMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);

		((ExamFilesAdapter) viewHolder.examFiles.getAdapter()).notifyDataSetInvalidated();

		if (!isMultipleChoiceMode) {
			// Checks are cleared only when leaving multiple choice, so entering it keeps the row
			// just checked.
			viewHolder.examFiles.clearChoices();
		}
	}

	/**
	 * Requires an active action mode, since it reads that mode's menu.
	 */
	private void updateContextualActionBar() {
		Menu menu = actionMode.getMenu();
		MenuItem renameMenuItem = menu.findItem(R.id.rename);
		MenuItem moveMenuItem = menu.findItem(R.id.move);
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);

		List<File> checkedExamFiles = getCheckedExamFiles();
		int checkedItemCount = checkedExamFiles.size();
		boolean atLeastOneItemChecked = checkedItemCount > 0;

		// Rename is offered only for exactly one checked directory; one checked file, or two
		// directories, hides it.
		renameMenuItem.setVisible(checkedItemCount == 1 && checkedExamFiles.get(0).isDirectory());

		// With nothing checked, all three actions stay visible as allowed but disabled.
		renameMenuItem.setEnabled(atLeastOneItemChecked);
		moveMenuItem.setEnabled(atLeastOneItemChecked);
		deleteMenuItem.setEnabled(atLeastOneItemChecked);
	}

	private List<File> getCheckedExamFiles() {
		List<File> checkedExamFiles = new ArrayList<File>();

		ExamFilesAdapter adapter = (ExamFilesAdapter) viewHolder.examFiles.getAdapter();
		SparseBooleanArray checkedItemPositions = viewHolder.examFiles.getCheckedItemPositions();

		// Walks every adapter position and keeps those whose check is set, in list order.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (checkedItemPositions.get(i, false)) {
				checkedExamFiles.add(adapter.getItem(i));
			}
		}

		return checkedExamFiles;
	}

	private List<File> getExamFiles() {
		List<File> directories = new ArrayList<File>();
		List<File> examFiles = new ArrayList<File>();

		// listFiles returns null when the directory cannot be read, which yields an empty list.
		File[] files = currentExamFilesDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					directories.add(file);
				} else {
					ExamFileReader examFileReader = new ExamFileReader(file);
					// Plain files are listed only if the reader's quick validation accepts them;
					// subdirectories are listed without any check.
					if (examFileReader.quickValidate()) {
						examFiles.add(file);
					}
				}
			}
		}

		// Each group is sorted by path name, and directories come before exam files.
		Collections.sort(directories);
		Collections.sort(examFiles);

		List<File> resultFileList = new ArrayList<File>();
		resultFileList.addAll(directories);
		resultFileList.addAll(examFiles);

		return resultFileList;
	}

	private boolean isInRootDirectory() {
		File rootDirectory = FileSystemUtil.getVceMobileDirectory(this);
		// Absolute paths are compared, so two File objects for the same place match even when
		// built differently.
		return currentExamFilesDirectory.getAbsolutePath().equals(rootDirectory.getAbsolutePath());
	}

	private static class ViewHolder {
		@InjectView(R.id.examFiles)
		public ListView examFiles;

		@InjectView(R.id.noExamFiles)
		public TextView noExamFilesText;
	}

	private class CustomActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.exam_files_context_menu, menu);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu is not changed here; updateContextualActionBar
			// adjusts it after each selection change.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean result = false;

			List<File> checkedExamFiles = getCheckedExamFiles();

			switch (item.getItemId()) {
				case R.id.rename:
					// Uses the first checked entry; rename is visible only when exactly one
					// directory is checked.
					RenameExamCategoryDialog.newInstance(checkedExamFiles.get(0)).show(getSupportFragmentManager(), null);
					result = true;
					break;
				case R.id.move:
					ActivityMediator.getInstance().startMoveExamFilesActivity(ExamFilesActivity.this, checkedExamFiles);
					// The move changes the list, so its checks must not carry over to it.
					mode.finish();
					result = true;
					break;
				case R.id.delete:
					// The confirmation dialog takes the checked list; the action mode stays open
					// until a list refresh finishes it.
					DeleteExamFilesConfirmationDialog.newInstance(checkedExamFiles).show(getSupportFragmentManager(), null);
					result = true;
					break;
			}

			return result;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the field first makes clicks open items again, and leaving multiple choice
			// drops all checks.
			actionMode = null;
			setListViewMultipleChoiceMode(false);
		}
	}
}
