/*
 * Lets the user browse external storage and pick exam files or folders to copy into an exam
 * category folder. The browser starts at the storage root, or at the folder saved before
 * recreation. updateFileList shows folders first and then files that pass
 * ExamFileReader.quickValidate, each group sorted. A long click switches the list to multiple
 * choice and starts an action mode whose add item is enabled only while something is checked.
 * Choosing add builds a target-to-source map with prepareFileList, which also creates the target
 * folders, then hands the map to the progress activity and finishes.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.FileViewerAdapter;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddLocalFilesActivity extends VceMobileActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String EXTRA_CURRENT_DIR = "current_dir";
    protected static final String EXTRA_CURRENT_EXAM_CATEGORY_DIRECTORY = "current_exam_category_directory";

    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Folder being listed; it is saved in onSaveInstanceState so a recreated activity reopens it.
     */
    private File currentDir;
    /**
     * Destination folder taken from the launching intent; every target path built in enumFiles and
     * createDirectoryStructure lies under it.
     */
    private File currentExamCategoryDirectory;
    /**
     * Non-null only while the selection action mode runs; onItemClick and onItemLongClick branch
     * on it.
     */
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentDir = Environment.getExternalStorageDirectory();
        // getExtras() is dereferenced, so the launching intent must carry extras. The category
        // folder is read on every creation, while the current folder is replaced by the saved one
        // when there is saved state.
        currentExamCategoryDirectory = (File) getIntent().getExtras().getSerializable(EXTRA_CURRENT_EXAM_CATEGORY_DIRECTORY);
        if (savedInstanceState != null) {
            currentDir = (File) savedInstanceState.getSerializable(EXTRA_CURRENT_DIR);
        }

        // When storage was reported unmounted, no layout, listeners or list are set up.
        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();

            updateFileList();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(EXTRA_CURRENT_DIR, currentDir);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

    /**
     * Outside selection mode, a null item is the parent row, a folder is opened, and a file is
     * turned into a long click that starts selection. Inside selection mode the ListView has
     * already toggled the check, so only the add item's enabled state is refreshed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            File targetFile = ((FileViewerAdapter) viewHolder.files.getAdapter()).getItem(position);
            if (targetFile == null) {
                // Go to parent (..) folder
                currentDir = currentDir.getParentFile();
                updateFileList();
            } else if (targetFile.isDirectory()) {
                // Go to selected folder; one that can't be listed leaves the current folder as it is
                File previousDir = currentDir;
                currentDir = targetFile;
                updateFileList();
                // When listing fails, updateFileList only shows a toast and keeps the old adapter,
                // so restoring currentDir keeps it matching the list on screen.
                if (currentDir.listFiles() == null) {
                    currentDir = previousDir;
                }
            } else {
                // Perform long click to activate selection mode.
                view.performLongClick();
            }
        } else {
            updateContextualActionBar();
        }
    }

    /**
     * Only the first long click starts selection: it enables multiple choice, checks the pressed
     * row and starts the action mode. Later long clicks return false and so do not consume the
     * event.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = false;

        if (actionMode == null) {
            setListViewMultipleChoiceMode(true);
            viewHolder.files.setItemChecked(position, true);
            actionMode = startActionMode(new CustomActionModeCallback());
            updateContextualActionBar();
            result = true;
        }

        return result;
    }

    private void setupViews() {
        setContentView(R.layout.add_local_file);
        // The list and the other methods read viewHolder.files, so this injection must come right
        // after setContentView and before setupListeners and updateFileList.
        Aibolit.doInjections(viewHolder, this);
    }

    private void setupListeners() {
        viewHolder.files.setOnItemClickListener(this);
        viewHolder.files.setOnItemLongClickListener(this);
    }

    private void updateContextualActionBar() {
        // A checked parent row is dropped by getCheckedFiles, so add stays disabled when only that
        // row is checked.
        actionMode.getMenu().findItem(R.id.add).setEnabled(!getCheckedFiles().isEmpty());
    }

    /**
     * Walks every adapter position and keeps the checked ones with a non-null item. The result
     * follows list order, folders first.
     */
    private List<File> getCheckedFiles() {
        List<File> checkedFiles = new ArrayList<File>();

        FileViewerAdapter adapter = (FileViewerAdapter) viewHolder.files.getAdapter();
        SparseBooleanArray checkedItemPositions = viewHolder.files.getCheckedItemPositions();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (checkedItemPositions.get(i, false)) {
                File file = adapter.getItem(i);
                if (file != null) {
                    checkedFiles.add(file);
                }
            }
        }

        return checkedFiles;
    }

    /**
     * Hidden entries are skipped, and a non-folder is kept only if quickValidate accepts it. For
     * example, a file b, a folder Docs and a file a give [Docs, a, b] when both files pass. If
     * listing returns null, a toast is shown and the previous adapter stays in place.
     */
    private void updateFileList() {
        File[] files = currentDir.listFiles();
        if (files != null) {
            List<File> filesList = new ArrayList<File>();
            List<File> dirsList = new ArrayList<File>();

            for (File file : files) {
                if (!file.isHidden()) {
                    if (file.isDirectory()) {
                        dirsList.add(file);
                    } else if (new ExamFileReader(file).quickValidate()) {
                        filesList.add(file);
                    }
                }
            }

            Collections.sort(filesList);
            Collections.sort(dirsList);

            List<File> resultFilesList = new ArrayList<File>();
            resultFilesList.addAll(dirsList);
            resultFilesList.addAll(filesList);

            setAdapter(resultFilesList);
        } else {
            Toast.makeText(this, R.string.notification_accessDeniedToReadFile, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The ListView state is saved before the adapter is swapped and restored afterwards, so it
     * carries over from the old list to the new one.
     */
    private void setAdapter(List<File> files) {
        Parcelable state = viewHolder.files.onSaveInstanceState();
        viewHolder.files.setAdapter(new FileViewerAdapter(this, files, !isRootFolder()));
        viewHolder.files.onRestoreInstanceState(state);
    }

    /**
     * Compares absolute paths, so only the external storage folder itself counts as root.
     */
    private boolean isRootFolder() {
        return currentDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Invalidating the data makes the rows redraw for the new choice mode. Clearing the choices on
     * disable drops checks left from the ended selection.
     */
    private void setListViewMultipleChoiceMode(boolean enabled) {
        viewHolder.files.setChoiceMode(enabled ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        ((FileViewerAdapter) viewHolder.files.getAdapter()).notifyDataSetInvalidated();
        if (!enabled) {
            viewHolder.files.clearChoices();
        }
    }

    /**
     * The target folders are created before the map is returned, so the copy thread only writes
     * files into folders that already exist.
     */
    private Map<File, File> prepareFileList() {
        List<File> checkedFiles = getCheckedFiles();
        Pair<List<String>, Map<File, File>> pair = enumFiles(checkedFiles);

        List<String> directoryRelativePaths = pair.first;
        Map<File, File> filesMap = pair.second;

        createDirectoryStructure(directoryRelativePaths);

        return filesMap;
    }

    /**
     * mkdir creates a single level; this works because enumFiles lists each folder before the
     * folders inside it, for example Docs before Docs/Sub. The result of mkdir is not checked.
     */
    private void createDirectoryStructure(List<String> directoryRelativePaths) {
        for (String directoryRelativePath : directoryRelativePaths) {
            File directory = new File(currentExamCategoryDirectory, directoryRelativePath);
            if (!directory.exists()) {
                directory.mkdir();
            }
        }
    }

    /**
     * A checked file maps to a target of the same name directly in the category folder, and a
     * checked folder is walked recursively. Because keys are target paths, two checked files with
     * the same name leave only the last one put.
     */
    private Pair<List<String>, Map<File, File>> enumFiles(List<File> files) {
        List<String> directories = new ArrayList<String>();
        Map<File, File> filesMap = new HashMap<File, File>();

        for (File file : files) {
            if (file.isDirectory()) {
                Pair<List<String>, Map<File, File>> pair = enumFiles(file);

                directories.addAll(pair.first);
                filesMap.putAll(pair.second);
            } else {
                if (new ExamFileReader(file).quickValidate()) {
                    filesMap.put(new File(currentExamCategoryDirectory, file.getName()), file);
                }
            }
        }

        return new Pair<List<String>, Map<File, File>>(directories, filesMap);
    }

    private Pair<List<String>, Map<File, File>> enumFiles(File source) {
        return enumFiles(source, "");
    }

    /**
     * Builds the relative path from the parent: parent "" with Docs gives Docs, and parent Docs
     * with Sub gives Docs/Sub. Each folder is recorded even when it is empty or cannot be listed.
     */
    private Pair<List<String>, Map<File, File>> enumFiles(File source, String parentDirectory) {
        String directoryRelativePath = (parentDirectory.length() == 0 ? "" : parentDirectory + File.separator) + source.getName();

        List<String> directories = new ArrayList<String>();
        Map<File, File> filesMap = new HashMap<File, File>();

        directories.add(directoryRelativePath);

        File[] files = source.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    Pair<List<String>, Map<File, File>> pair = enumFiles(file, directoryRelativePath);

                    directories.addAll(pair.first);
                    filesMap.putAll(pair.second);
                } else {
                    if (new ExamFileReader(file).quickValidate()) {
                        // For example, a file x in Docs/Sub maps to category/Docs/Sub/x.
                        File targetFile = new File(currentExamCategoryDirectory, directoryRelativePath + File.separator + file.getName());
                        filesMap.put(targetFile, file);
                    }
                }
            }
        }

        return new Pair<List<String>, Map<File, File>>(directories, filesMap);
    }

    private static class ViewHolder {
        @InjectView(R.id.files)
        public ListView files;
    }

    private class CustomActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.add_local_file_context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;

            switch (item.getItemId()) {
                case R.id.add:
                    // prepareFileList walks the selected folders and creates the directories on
                    // the UI thread before the progress activity starts; the browser then closes.
                    ActivityMediator.getInstance().startAddLocalFilesProgressActivity(AddLocalFilesActivity.this, prepareFileList());
                    finish();
                    result = true;
                    break;
                default:
                    break;
            }

            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including on finish. Resetting actionMode lets clicks
            // browse again.
            actionMode = null;
            setListViewMultipleChoiceMode(false);
        }
    }
}
