/*
 * Takes the files to move from a ParcelableFileList extra and shows the target categories through
 * a MoveExamFilesAdapter built from that same list. A tap renames each file into the chosen
 * directory under its own name, then closes the screen. Views and the item listener are set up
 * only when storage was not unmounted.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.MoveExamFilesAdapter;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableFileList;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;
import java.util.List;

/**
 * Lists the exam categories; tapping one moves the given exam files and categories into it.
 */
public class MoveExamFilesActivity extends VceMobileActivity implements AdapterView.OnItemClickListener {

    /**
     * Key of the ParcelableFileList extra. onCreate reads it without a null check, so every launch
     * must supply it.
     */
    protected static final String EXTRA_FILES_TO_MOVING = "files_to_moving";

    private final ViewHolder viewHolder = new ViewHolder();

    /**
     * The exam files and category directories picked on the previous screen. They are set once in
     * onCreate and read by both the adapter and the click handler.
     */
    private List<File> filesToMoving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filesToMoving = ((ParcelableFileList) getIntent().getExtras().getParcelable(EXTRA_FILES_TO_MOVING)).getFileList();

        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.moveExamFiles_title);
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
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The moved categories themselves are excluded from the list, so a category is never
        // moved into itself or its subtree.
        File targetDirectory = ((MoveExamFilesAdapter) parent.getAdapter()).getItem(position).second;
        // The adapter item is a pair whose second element is the target directory. Each entry
        // keeps its name; for example, exams/a.vce moved into exams/Networking becomes
        // exams/Networking/a.vce.
        for (File file : filesToMoving) {
            file.renameTo(new File(targetDirectory, file.getName()));
        }
        // Closing after one tap means each launch performs at most one move.
        finish();
    }

    private void setupViews() {
        setContentView(R.layout.move_exam_files);
        Aibolit.doInjections(viewHolder, this);
        // The adapter gets the files being moved so it can build the category list around them.
        viewHolder.examCategories.setAdapter(new MoveExamFilesAdapter(this, filesToMoving));
    }

    private void setupListeners() {
        viewHolder.examCategories.setOnItemClickListener(this);
    }

    private static class ViewHolder {
        @InjectView(R.id.examCategories)
        private ListView examCategories;
    }
}
