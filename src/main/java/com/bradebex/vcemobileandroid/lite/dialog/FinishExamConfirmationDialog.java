/*
 * Asks the user to confirm ending an exam and, on yes, hands the exam's state to the results
 * screen and closes the exam screens. newInstance packs the reader, the exam's id, the question
 * offsets, both question maps and the learning-mode flag into the fragment arguments. The yes
 * handler reads them back through the private getters, so they are still there after the fragment
 * is recreated. The exam is kept only as its id and is loaded again by that id when the user
 * confirms. The hosting activity must be a QuestionActivity, because the handler casts to it.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.activity.ActivityMediator;
import com.bradebex.vcemobileandroid.lite.activity.QuestionActivity;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableIntegerList;

import java.util.List;

public class FinishExamConfirmationDialog extends DialogFragment {

    private static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    private static final String EXTRA_EXAM_ID = "exam_id";
    private static final String EXTRA_QUESTION_OFFSETS = "question_offsets";
    private static final String EXTRA_CACHED_QUESTIONS = "cached_questions";
    private static final String EXTRA_RESTORED_QUESTIONS = "restored_questions";
    private static final String EXTRA_IS_LEARNING_MODE_ENABLED = "is_learning_mode_enabled";

    /**
     * exam must not be null, since its id is read here. The offsets list is wrapped in
     * ParcelableIntegerList so it can go into the Bundle as a Parcelable.
     */
    public static FinishExamConfirmationDialog newInstance(ExamFileReader examFileReader, Exam exam, List<Integer> questionOffsets,
                                                           SparseArray<Question> cachedQuestions, SparseArray<Question> restoredQuestions,
                                                           boolean isLearningModeEnabled) {
        FinishExamConfirmationDialog dialog = new FinishExamConfirmationDialog();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_EXAM_FILE_READER, examFileReader);
        // Only the id is stored, so getExam reloads the record from the database when the user
        // confirms, instead of reusing this object.
        args.putLong(EXTRA_EXAM_ID, exam.getId());
        args.putParcelable(EXTRA_QUESTION_OFFSETS, new ParcelableIntegerList(questionOffsets));
        args.putSparseParcelableArray(EXTRA_CACHED_QUESTIONS, cachedQuestions);
        args.putSparseParcelableArray(EXTRA_RESTORED_QUESTIONS, restoredQuestions);
        args.putBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, isLearningModeEnabled);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.confirmationTitle_finishExam)
            .setMessage(R.string.confirmationText_finishExam)
            .setPositiveButton(R.string.msgBoxButton_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // onFinish on the host runs first, because the ExamSession it returns is one
                    // of the values passed to the results screen.
                    ExamSession examSession = ((QuestionActivity) getActivity()).onFinish();
                    ExamFileReader examFileReader = getReader();
                    Exam exam = getExam();
                    List<Integer> questionOffsets = getQuestionOffsets();
                    SparseArray<Question> cachedQuestions = getCachedQuestions();
                    SparseArray<Question> restoredQuestions = getRestoredQuestions();

                    // The results activity is started before any exam screen is finished, so it
                    // still has a live activity to launch from.
                    ActivityMediator.getInstance().startExamResultsActivity(getActivity(), examFileReader, exam, examSession, questionOffsets, 
                            cachedQuestions, restoredQuestions, isLearningModeEnabled());

                    // Activities registered under the concrete-exam-mode and exam-modes types are
                    // closed, then the host itself, so going back from the results does not reopen
                    // the exam.
                    ActivityHolder.getInstance().finish(ActivityHolder.Type.ConcreteExamMode);
                    ActivityHolder.getInstance().finish(ActivityHolder.Type.ExamModes);
                    getActivity().finish();
                }
            })
            .setNegativeButton(R.string.msgBoxButton_no, null)
            .create();
    }

    private ExamFileReader getReader() {
        return (ExamFileReader) getArguments().getSerializable(EXTRA_EXAM_FILE_READER);
    }

    private Exam getExam() {
        return Exam.findById(getActivity(), Exam.class, getArguments().getLong(EXTRA_EXAM_ID));
    }

    private List<Integer> getQuestionOffsets() {
        // Unwraps the ParcelableIntegerList stored by newInstance; the cast holds only while that
        // key keeps holding that type.
        return ((ParcelableIntegerList) getArguments().getParcelable(EXTRA_QUESTION_OFFSETS)).getCollection();
    }

    private SparseArray<Question> getCachedQuestions() {
        return getArguments().getSparseParcelableArray(EXTRA_CACHED_QUESTIONS);
    }

    private SparseArray<Question> getRestoredQuestions() {
        return getArguments().getSparseParcelableArray(EXTRA_RESTORED_QUESTIONS);
    }

    private boolean isLearningModeEnabled() {
        return getArguments().getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED);
    }
}
