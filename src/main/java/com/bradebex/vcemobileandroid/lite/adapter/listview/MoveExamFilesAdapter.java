/*
 * Lists the app's exam folder and every subfolder beneath it as an indented tree, for choosing
 * where to move files. The constructor walks the directory tree once, depth first, into a flat
 * list of (level, directory) pairs with the root at level 0. getView then turns each level into a
 * left indent and shows the root as "/". Directories listed for exclusion are left out together
 * with everything under them.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MoveExamFilesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Depth-first order: each directory is followed directly by its own subdirectories, so list
     * position matches on-screen tree order.
     */
    private final List<Pair<Integer, File>> examCategoryDirectories;

    public MoveExamFilesAdapter(Context context, List<File> examCategoriesToExclude) {
        super();

        this.context = context;
        this.examCategoryDirectories = new ArrayList<Pair<Integer, File>>();

        File rootDirectory = FileSystemUtil.getVceMobileDirectoryOrCreate(context);
        // The root is added without checking the exclusion list, so it is always the first row.
        this.examCategoryDirectories.add(new Pair<Integer, File>(0, rootDirectory));

        List<Pair<Integer, File>> subCategories = getExamCategoryDirectories(1, rootDirectory, examCategoriesToExclude);
        this.examCategoryDirectories.addAll(subCategories);
    }

    @Override
    public int getCount() {
        return examCategoryDirectories.size();
    }

    @Override
    public Pair<Integer, File> getItem(int position) {
        return examCategoryDirectories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        ViewHolder holder;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.move_exam_category_list_item, parent, false);

            holder = new ViewHolder();
            Aibolit.doInjections(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Pair<Integer, File> item = getItem(position);
        int level = item.first;
        File file = item.second;

        ViewGroup.LayoutParams layoutParams = holder.leftIndent.getLayoutParams();
        // The indent grows linearly with depth: with a padding dimension of 8.0 px, a level 2 row
        // gets round(2 * 8.0) = 16 px.
        layoutParams.width = Math.round(level * context.getResources().getDimension(R.dimen.mediumPaddingValue));
        holder.leftIndent.setLayoutParams(layoutParams);

        // Row 0 is the root, shown as "/" rather than its folder name.
        holder.examCategoryName.setText(position == 0 ? "/" : file.getName());
        return view;
    }

    /**
     * Returns the subdirectories of file at the given level, each immediately followed by its own
     * subtree at level + 1.
     */
    private List<Pair<Integer, File>> getExamCategoryDirectories(int level, File file, List<File> examCategoriesToExclude) {
        List<Pair<Integer, File>> result = new ArrayList<Pair<Integer, File>>();

        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // A directory that can't be listed adds no subcategories.
        if (files == null) {
            return result;
        }

        // Arrays.asList is backed by the array, so this sorts files in place by File's path
        // ordering.
        Collections.sort(Arrays.asList(files));
        for (File fileItem : files) {
            boolean shouldBeExcluded = false;
            // Matching is by absolute path string, and an excluded folder is skipped before
            // recursion, so none of its subfolders appear either.
            for (File excluded : examCategoriesToExclude) {
                if (fileItem.getAbsolutePath().equals(excluded.getAbsolutePath())) {
                    shouldBeExcluded = true;
                    break;
                }
            }

            if (!shouldBeExcluded) {
                result.add(new Pair<Integer, File>(level, fileItem));
                result.addAll(getExamCategoryDirectories(level + 1, fileItem, examCategoriesToExclude));
            }
        }

        return result;
    }

    /**
     * Caches the row's views; Aibolit fills the annotated fields from the inflated row by id.
     */
    private static class ViewHolder {
        @InjectView(R.id.leftIndent)
        public View leftIndent;

        @InjectView(R.id.examCategoryName)
        public TextView examCategoryName;
    }
}
