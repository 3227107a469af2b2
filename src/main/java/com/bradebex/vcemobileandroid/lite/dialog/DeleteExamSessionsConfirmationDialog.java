/*
 * Confirms deletion of one or more exam sessions, which are given to newInstance either singly or
 * as a list and stored only as an array of their ids. The number of ids picks a singular or plural
 * title and message. On yes each id is looked up and its session deleted, and then the hosting
 * activity is notified. That activity must implement OnExamSessionsDeletedListener.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;

import java.util.ArrayList;
import java.util.List;

/** Shows confirmation dialog for deleting exams passages for exam. */
public class DeleteExamSessionsConfirmationDialog extends DialogFragment {

    private static final String EXTRA_EXAM_PASSAGE_IDS = "exam_passage_ids";

    public static interface OnExamSessionsDeletedListener {
        void onExamSessionsDeleted();
    }

    /**
     * Wraps the single session in a list so that both entry points share one path.
     */
    public static DeleteExamSessionsConfirmationDialog newInstance(ExamSession session) {
        List<ExamSession> sessions = new ArrayList<ExamSession>();
        sessions.add(session);
        return newInstance(sessions);
    }

    public static DeleteExamSessionsConfirmationDialog newInstance(List<ExamSession> sessions) {
        DeleteExamSessionsConfirmationDialog dlg = new DeleteExamSessionsConfirmationDialog();
        Bundle args = new Bundle();
        // The ids keep the order of the input list. An empty list stores an empty array, which
        // gets the plural texts.
        long[] examSessionIds = new long[sessions.size()];
        for (int i = 0; i < sessions.size(); i++) {
            examSessionIds[i] = sessions.get(i).getId();
        }
        args.putLongArray(EXTRA_EXAM_PASSAGE_IDS, examSessionIds);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getDialogTitle())
                .setMessage(getDialogMessage())
                .setPositiveButton(R.string.msgBoxButton_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteExamSessions();
                    }
                })
                .setNegativeButton(R.string.msgBoxButton_cancel, null)
                .create();
    }

    private int getDialogTitle() {
        return isSingleSessionMode() ? R.string.confirmationTitle_deletePassage
                : R.string.confirmationTitle_deletePassages;
    }

    private int getDialogMessage() {
        return isSingleSessionMode() ? R.string.confirmationText_deletePassage
                : R.string.confirmationText_deletePassages;
    }

    /**
     * Exactly one id selects the singular texts. Zero ids, or two or more, select the plural ones.
     */
    private boolean isSingleSessionMode() {
        return getExamSessionIds().length == 1;
    }

    private long[] getExamSessionIds() {
        return getArguments().getLongArray(EXTRA_EXAM_PASSAGE_IDS);
    }

    private void deleteExamSessions() {
        long[] examPassageIds = getExamSessionIds();
        for (long examPassageId : examPassageIds) {
            ExamSession session = ExamSession.findById(getActivity(), ExamSession.class, examPassageId);
            // Ids with no matching session are skipped, so a session that is already gone does not
            // stop the rest from being deleted.
            if (session != null) {
                session.delete();
            }
        }
        ((OnExamSessionsDeletedListener) getActivity()).onExamSessionsDeleted();
    }
}
