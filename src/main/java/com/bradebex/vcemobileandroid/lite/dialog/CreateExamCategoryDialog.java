/*
 * Lets the user name a new exam category, which is created as a folder inside the folder passed to
 * newInstance. The dialog listens to its own name field and to its own show event. Once the dialog
 * is shown it grabs the positive button, and from then on each text change re-checks the name.
 * Create is enabled only for a non-empty name that matches no existing file or folder, and a
 * warning appears when one does match. Confirming makes the folder and asks the hosting
 * ExamFilesActivity to refresh its list.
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

/** Shows dialog to create a new exam category. */
public class CreateExamCategoryDialog extends DialogFragment implements TextWatcher, DialogInterface.OnShowListener {

    private static final String EXTRA_CURRENT_EXAM_CATEGORY_FOLDER = "current_exam_category_folder";

    /** Stores ui elements of the dialog. */
    private static class ViewHolder {

        @InjectView(R.id.categoryName)
        public EditText categoryName;
        @InjectView(R.id.categoryExistsWarning)
        public TextView categoryExistsWarning;

        /**
         * Not injected from the layout. It is filled in onShow, because the button can only be
         * fetched once the dialog is shown.
         */
        public Button positiveButton;
    }

    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Kept so that onShow can fetch the positive button from the built AlertDialog.
     */
    private AlertDialog      dialog;

    /**
     * Returns instance of {@link CreateExamCategoryDialog}.
     * 
     * @param currentExamCategoryFolder folder where a new category should be created.
     * 
     * @return instance of {@code CreateExamCategoryDialog}.
     */
    public static CreateExamCategoryDialog newInstance(File currentExamCategoryFolder) {
        CreateExamCategoryDialog dlg = new CreateExamCategoryDialog();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_CURRENT_EXAM_CATEGORY_FOLDER, currentExamCategoryFolder);
        dlg.setArguments(args);
        return dlg;
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.create_exam_category, null);
        // Fills the annotated ViewHolder fields from the inflated layout. This must happen before
        // the text listener is added and before prepareUI reads those fields.
        Aibolit.doInjections(viewHolder, view);
        viewHolder.categoryName.addTextChangedListener(this);

        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_exams_category)
                .setTitle(R.string.confirmationTitle_createExamCategory)
                .setView(view)
                .setPositiveButton(R.string.msgBoxButton_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mkdirs also creates any missing parent folders of the new category
                        // folder.
                        new File(getCurrentExamCategoryFolder(), viewHolder.categoryName.getText().toString()).mkdirs();
                        ((ExamFilesActivity) getActivity()).updateExamFileList();
                    }
                })
                .setNegativeButton(R.string.msgBoxButton_cancel, null)
                .create();

        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes made before the dialog is shown are ignored because the button is still
        // null; onShow runs the first check instead.
        if (viewHolder.positiveButton != null) {
            prepareUI();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void onShow(DialogInterface dialog) {
        viewHolder.positiveButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        prepareUI();
    }

    private void prepareUI() {
        // Only zero length counts as empty. The name is not trimmed, so spaces count as
        // characters.
        boolean canCreateNewCategory = viewHolder.categoryName.getText().toString().length() > 0;
        // The disk is checked only for a non-empty name. For example, if the name is Math and a
        // Math entry already exists, the warning shows and Create is disabled.
        boolean categoryAlreadyExists = canCreateNewCategory
                && new File(getCurrentExamCategoryFolder(), viewHolder.categoryName.getText().toString()).exists();

        viewHolder.categoryExistsWarning.setVisibility(categoryAlreadyExists ? View.VISIBLE : View.GONE);
        viewHolder.positiveButton.setEnabled(canCreateNewCategory && !categoryAlreadyExists);
    }

    private File getCurrentExamCategoryFolder() {
        return (File) getArguments().getSerializable(EXTRA_CURRENT_EXAM_CATEGORY_FOLDER);
    }
}
