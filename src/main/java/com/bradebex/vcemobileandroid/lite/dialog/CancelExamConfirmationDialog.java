/*
 * Asks the user to confirm leaving the exam in progress. On yes it tells the hosting question
 * screen to cancel, finishes the activities that ActivityHolder keeps for two exam-mode types, and
 * then finishes its own activity. The no button has a null listener, so it only closes the dialog.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.activity.QuestionActivity;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;

/** Shows confirmation dialog when user wants to cancel exam. */
public class CancelExamConfirmationDialog extends DialogFragment {

    public static CancelExamConfirmationDialog newInstance() {
        return new CancelExamConfirmationDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The hosting activity must be a QuestionActivity, because the yes handler casts it to
        // reach onCancel.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmationTitle_cancelExam)
                .setMessage(R.string.confirmationText_cancelExam)
                .setPositiveButton(R.string.msgBoxButton_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((QuestionActivity) getActivity()).onCancel();
                        // Closes the activities that ActivityHolder holds for the concrete exam
                        // mode and exam modes types, before the hosting activity finishes itself
                        // below.
                        ActivityHolder.getInstance().finish(ActivityHolder.Type.ConcreteExamMode);
                        ActivityHolder.getInstance().finish(ActivityHolder.Type.ExamModes);
                        getActivity().finish();
                    }
                })
                .setNeutralButton(R.string.msgBoxButton_no, null)
                .create();
    }
}
