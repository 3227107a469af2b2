/*
 * Lets the user rename an exam category folder, passed in as a File, inside its current parent
 * directory. The text field starts with the current name. When the dialog is first shown, and on
 * each text change after that, prepareUI enables Rename only for a non-empty name that does not
 * clash with another existing entry, and shows a warning when it does clash. On Rename the folder
 * is renamed and the hosting ExamFilesActivity, which the handler casts to, reloads its file list.
 * Views are bound into the ViewHolder through Aibolit, and the positive button exists only once
 * the dialog is shown, so it is fetched in onShow.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.activity.ExamFilesActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;

public class RenameExamCategoryDialog extends DialogFragment implements TextWatcher, DialogInterface.OnShowListener {

    private static final String EXTRA_EXAM_CATEGORY_TO_RENAME = "exam_category_to_rename";

    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Kept so onShow can fetch the positive button; onShow's own parameter shadows this field,
     * hence the this.dialog there.
     */
    private AlertDialog dialog;

    /**
     * @param examCategoryToRename The File object that points to examCategory.
     */
    public static RenameExamCategoryDialog newInstance(File examCategoryToRename) {
        RenameExamCategoryDialog renameExamCategoryDialog = new RenameExamCategoryDialog();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_EXAM_CATEGORY_TO_RENAME, examCategoryToRename);
        renameExamCategoryDialog.setArguments(args);

        return renameExamCategoryDialog;
    }

    @Override
    @SuppressLint("NewApi")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.create_exam_category, null);
        Aibolit.doInjections(viewHolder, view);

        // The watcher is attached before the initial setText. That call reaches onTextChanged
        // while the button is still null, so prepareUI first runs in onShow.
        viewHolder.categoryName.addTextChangedListener(this);

        viewHolder.categoryName.setText(getExamCategoryToRename().getName());
        dialog = new AlertDialog.Builder(getActivity())
            .setIcon(R.drawable.ic_exams_category)
            .setTitle(R.string.confirmationTitle_renameExamCategory)
            .setView(view)
            .setPositiveButton(R.string.msgBoxButton_rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The new name is resolved against the same parent, so the folder is renamed
                    // in place and never moved. The activity's list is refreshed afterwards.
                    getExamCategoryToRename().renameTo(
                            new File(getExamCategoryToRename().getParent(), viewHolder.categoryName.getText().toString()));
                    ((ExamFilesActivity) getActivity()).updateExamFileList();
                }
            }).setNegativeButton(R.string.msgBoxButton_cancel, null)
            .create();
        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is null until onShow; changes before then, including the initial text, are
        // skipped.
        if (viewHolder.positiveButton != null)
            prepareUI();
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void onShow(DialogInterface dialog) {
        viewHolder.positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        prepareUI();
    }

    private void prepareUI() {
        boolean canRenameCategory = viewHolder.categoryName.getText().toString().length() > 0;
        // A name equal to the current one ignoring case is never a clash. With current "Cisco",
        // typing "cisco" gives no warning even if exists() is true, while typing the name of
        // another existing folder shows the warning and disables Rename. An empty name disables
        // Rename with no existence check.
        boolean categoryAlreadyExists = canRenameCategory &&
                new File(getExamCategoryToRename().getParent(), viewHolder.categoryName.getText().toString()).exists()
                && !viewHolder.categoryName.getText().toString().equalsIgnoreCase(getExamCategoryToRename().getName());

        viewHolder.categoryExistsWarning.setVisibility(categoryAlreadyExists ? View.VISIBLE : View.GONE);
        viewHolder.positiveButton.setEnabled(canRenameCategory && !categoryAlreadyExists);
    }

    private File getExamCategoryToRename() {
        return (File) getArguments().getSerializable(EXTRA_EXAM_CATEGORY_TO_RENAME);
    }

    private static class ViewHolder {

        @InjectView(R.id.categoryName)
        public EditText categoryName;
        @InjectView(R.id.categoryExistsWarning)
        public TextView categoryExistsWarning;

        /**
         * Not injected from the layout; onShow fills it in from the dialog's positive button.
         */
        public Button positiveButton;
    }

}
