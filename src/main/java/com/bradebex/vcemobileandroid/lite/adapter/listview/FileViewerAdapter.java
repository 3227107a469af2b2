/*
 * Feeds a ListView with rows for a list of files, optionally preceded by a ".." row for going up a
 * folder. getItem maps each row position to a file, returning null for that extra row, and getView
 * picks the row's icon, label and checkbox from that result.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.widget.list.item.FileViewerListItem;

import java.io.File;
import java.util.List;

public class FileViewerAdapter extends BaseAdapter {

    private final Context context;
    private final List<File> files;
    /**
     * When true, position 0 is the ".." row and every file sits one position later.
     */
    private final boolean shouldShowFolderUp;

    public FileViewerAdapter(Context context, List<File> files, boolean shouldShowFolderUp) {
        this.context = context;
        this.files = files;
        this.shouldShowFolderUp = shouldShowFolderUp;
    }

    @Override
    public int getCount() {
        return files.size() + (shouldShowFolderUp ? 1 : 0);
    }

    @Override
    public File getItem(int position) {
        // Example with three files and the flag set: getCount is 4, position 0 gives null and
        // position 2 gives files.get(1).
        return shouldShowFolderUp && position == 0 ? null : files.get(position - (shouldShowFolderUp ? 1 : 0));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        FileViewerListItem view = (FileViewerListItem) v;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = (FileViewerListItem) layoutInflater.inflate(R.layout.add_local_file_list_item, parent, false);
        }

        // Casting parent requires the adapter to be attached to a ListView.
        view.setListView((ListView) parent, position);

        File item = getItem(position);

        int iconResId;

        if (item == null) {
            iconResId = R.drawable.ic_folder_up;
        } else if (item.isDirectory()) {
            iconResId = R.drawable.ic_folder;
        } else {
            // Regular files get an icon chosen by ExamFileReader from the file itself.
            iconResId = new ExamFileReader(item).getExamFileIconResId();
        }

        view.setIconResource(iconResId);
        view.setText(item == null ? ".." : item.getName());
        // The checkbox is hidden on the ".." row and whenever the list allows no selection.
        view.setCheckBoxVisible(item != null && ((ListView) parent).getChoiceMode() != AbsListView.CHOICE_MODE_NONE);

        return view;
    }
}
