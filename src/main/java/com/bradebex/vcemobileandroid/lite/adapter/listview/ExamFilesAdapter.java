/*
 * Adapts a list of files to rows. A directory row shows a category icon, its name and the number
 * of exam files beneath it that pass quickValidate; a file row shows the icon and display name
 * from an ExamFileReader. Each row also shows the number of uncompleted sessions, found by
 * matching a checksum of each file to a database exam and summed recursively for directories.
 * These counts are recomputed on every getView call, walking the tree and validating files each
 * time.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.bradebex.vcemobileandroid.lite.widget.list.item.ExamFilesListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the list of VCE files.
 */
public class ExamFilesAdapter extends BaseAdapter {

    private final Context context;
    private final List<File> items;

    public ExamFilesAdapter(Context context, List<File> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public File getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0; // not used in here
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ExamFilesListItem item = (ExamFilesListItem) view;

        if (item == null) {
            item = (ExamFilesListItem) LayoutInflater.from(context).inflate(R.layout.exam_files_list_item, parent, false);
        }
        item.setListView((ListView) parent, position);
        File modelItem = getItem(position);

        // The indicator is hidden at 0. For example, a directory whose two exams have 1 and 2
        // uncompleted sessions shows 3.
        int sessionCount = getUncompletedSessionCount(modelItem);
        item.setSessionCountIndicatorVisible(sessionCount > 0);
        item.setSessionCount(sessionCount);

        // Shown only for directories; for a plain file listFiles returns null and the count is 0.
        item.setSubExamCountVisible(modelItem.isDirectory());
        item.setSubExamCount(getSubExamCount(modelItem));

        if (modelItem.isDirectory()) {
            item.setIconResource(R.drawable.ic_exams_category);
            item.setDisplayName(modelItem.getName());
            item.setSubExamCount(getSubExamCount(modelItem));
        } else {
            ExamFileReader examFileReader = new ExamFileReader(modelItem.getAbsolutePath());

            item.setIconResource(examFileReader.getExamFileIconResId());
            item.setDisplayName(examFileReader.getExamDisplayName());
        }

        item.setCheckBoxVisible(((ListView) parent).getChoiceMode() != ListView.CHOICE_MODE_NONE);
        return item;
    }

    private int getUncompletedSessionCount(File examFile) {
        int sessionCount;

        // Recursion goes through getSubFiles, so only sub-directories and files that pass
        // quickValidate contribute.
        if (examFile.isDirectory()) {
            sessionCount = getUncompletedSessionCount(getSubFiles(examFile));
        } else {
            Exam item;
            String examChecksum;
            // get exam file checksum
            examChecksum = FileSystemUtil.getFileCustomCrc(examFile);
            // try to find this exam by examChecksum
            item = Exam.findByChecksum(context, examChecksum);
            // if corresponded exam data was not found in the DB
            sessionCount = item == null ? 0 : ExamSession.getUncompletedSessions(context, item).size();
        }

        return sessionCount;
    }

    /**
     * Sums the per-file counts; an empty list gives 0.
     */
    private int getUncompletedSessionCount(List<File> examFiles) {
        int result = 0;
        for (File file : examFiles) {
            result += getUncompletedSessionCount(file);
        }
        return result;
    }

    private List<File> getSubFiles(File examFile) {
        List<File> result = new ArrayList<File>();
        // listFiles returns null when the path is not a readable directory, which is treated as
        // having no entries.
        File[] files = examFile.listFiles();

        if (files != null) {
            for (File file : files) {
                // keep sub-directories and valid exam files
                if (file.isDirectory() || new ExamFileReader(file.getAbsolutePath()).quickValidate()) {
                    result.add(file);
                }
            }
        }

        return result;
    }

    private int getSubExamCount(File examFile) {
        int result = 0;

        List<File> files = getSubFiles(examFile);
        for (File file : files) {
            if (file.isDirectory()) {
                // Nested directories add through recursion, so a folder with one valid exam and a
                // sub-folder with two counts 3. Empty directories add nothing.
                result += getSubExamCount(file);
            } else {
                if (new ExamFileReader(file).quickValidate()) {
                    result++;
                }
            }
        }

        return result;
    }
}
