/*
 * Confirms and then deletes a list of exam files and category folders, along with the matching
 * exam records in the database. The list travels in the arguments as a ParcelableFileList. On yes
 * each entry is deleted recursively, a toast is shown, and the hosting ExamFilesActivity refreshes
 * its list.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.activity.ExamFilesActivity;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableFileList;

import java.io.File;
import java.util.List;

/** Shows confirmation dialog for deleting exams and categories. */
public class DeleteExamFilesConfirmationDialog extends DialogFragment {

    private static final String EXTRA_FILES = "files";

    public static DeleteExamFilesConfirmationDialog newInstance(List<File> files) {
        DeleteExamFilesConfirmationDialog dlg = new DeleteExamFilesConfirmationDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FILES, new ParcelableFileList(files));
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<File> files = ((ParcelableFileList) getArguments().getParcelable(EXTRA_FILES)).getFileList();
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.confirmationTitle_deleteFiles)
                .setMessage(R.string.confirmationText_deleteFiles)
                .setPositiveButton(R.string.msgBoxButton_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (File file : files) {
                            delete(file);
                        }
                        // The toast is shown regardless of what the individual delete calls
                        // returned.
                        Toast.makeText(getActivity(), R.string.notification_filesDeleted, Toast.LENGTH_SHORT).show();
                        ((ExamFilesActivity) getActivity()).updateExamFileList();
                    }
                })
                .setNegativeButton(R.string.msgBoxButton_no, null)
                .create();
    }

    /**
     * Directories are emptied depth first, and only then is the directory itself deleted. Every
     * entry that is not a directory is handled as an exam file.
     */
    private void delete(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                delete(f);
            }
            file.delete();
        } else {
            deleteExamFile(file);
        }
    }

    private void deleteExamFile(File file) {
        // The checksum is computed before the delete because it needs the file's content. It then
        // finds the exam record, which is deleted if one matches.
        String examChecksum = FileSystemUtil.getFileCustomCrc(file);
        file.delete();
        Exam exam = Exam.findByChecksum(getActivity(), examChecksum);
        if (exam != null) {
            exam.delete();
        }
    }
}
