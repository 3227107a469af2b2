/*
 * Asks whether to resume an unfinished exam session and, on yes, opens the question screen through
 * ActivityMediator with no special mode. newInstance stores the exam reader as a Serializable in
 * the fragment arguments, and the exam and session only as ids, so all three are available if the
 * fragment is re-created. The click handler reads them back, reloading the exam and session
 * records by id from the database at that moment.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.activity.ActivityMediator;
import com.bradebex.vcemobileandroid.lite.activity.QuestionActivity;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;

/** Shows dialog with confirmation continue uncompleted exam session. */
public class ContinueUncompletedSessionConfirmationDialog extends DialogFragment {

    private static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    private static final String EXTRA_EXAM_ID = "exam_id";
    private static final String EXTRA_SESSION_ID = "session_id";

    /**
     * The exam and session must already have ids, since only getId() is stored.
     */
    public static ContinueUncompletedSessionConfirmationDialog newInstance(ExamFileReader reader, Exam exam,
            ExamSession session) {
        ContinueUncompletedSessionConfirmationDialog dlg = new ContinueUncompletedSessionConfirmationDialog();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_EXAM_FILE_READER, reader);
        args.putLong(EXTRA_EXAM_ID, exam.getId());
        args.putLong(EXTRA_SESSION_ID, session.getId());
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.confirmationText_continueExamPassage)
                .setPositiveButton(R.string.msgBoxButton_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The getters run on click, not when the dialog is built, so the records
                        // reflect the database as it is when the user confirms.
                        ActivityMediator.getInstance().startQuestionActivity(getActivity(), QuestionActivity.Mode.None,
                                getReader(), getExam(), getSession());
                    }
                })
                .setNegativeButton(R.string.msgBoxButton_cancel, null)
                .create();
    }

    private ExamFileReader getReader() {
        return (ExamFileReader) getArguments().getSerializable(EXTRA_EXAM_FILE_READER);
    }

    private Exam getExam() {
        return Exam.findById(getActivity(), Exam.class, getExamId());
    }

    private ExamSession getSession() {
        return ExamSession.findById(getActivity(), ExamSession.class, getSessionId());
    }

    private long getExamId() {
        return getArguments().getLong(EXTRA_EXAM_ID);
    }

    /**
     * Bundle.getLong returns 0 when the key is absent, which happens only if the fragment was not
     * created through newInstance.
     */
    private long getSessionId() {
        return getArguments().getLong(EXTRA_SESSION_ID);
    }
}
