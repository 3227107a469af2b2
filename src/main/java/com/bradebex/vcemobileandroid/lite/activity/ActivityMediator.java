/*
 * Launches the app's screens, so callers never build Intents themselves. Each public start method
 * packs its arguments into a Bundle under fixed string keys. It then hands the Bundle to one of
 * three private startActivity helpers, which build an explicit Intent for the target class. Those
 * key strings are the only contract with the receiving activities, so renaming one here changes
 * what they receive. A static request code, overwritten by every getInstance call, decides whether
 * a helper calls startActivity or startActivityForResult. Callers should therefore obtain the
 * instance immediately before each start call.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.HotAreaQuestion;
import com.bradebex.vcemobileandroid.examparser.question.PointAndShootQuestion;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.SelectAndPlaceQuestion;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.util.app.QuestionUtil;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableFileFileMap;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableFileList;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableIntegerList;
import com.bradebex.vcemobileandroid.lite.util.preference.PreferenceOption;
import com.bradebex.vcemobileandroid.lite.util.preference.Preferences;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class makes managing activities easier.
 * You should not create {@link Intent}s, set param exchange between activities. Just call method <code>#startSomeActivity(...)</code>
 */
public final class ActivityMediator {

    /**
     * Sentinel meaning "no result expected"; both launching helpers compare requestCode against it
     * to choose between startActivity and startActivityForResult.
     */
    private static final int REQUEST_CODE_NONE = -1;

    /**
     * Static and shared by every caller, not owned by the instance, and it stays set until the
     * next getInstance call. For example, after getInstance(7), two start calls through the same
     * reference both use code 7, and a start from another thread in between would also use 7.
     */
    private static int requestCode = REQUEST_CODE_NONE;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed object.
     */
    private static volatile ActivityMediator instance = null;

    /**
     * Resets the shared request code to -1, so a preceding getInstance(code) stops affecting later
     * launches.
     */
    public static ActivityMediator getInstance() {
        return getInstance(REQUEST_CODE_NONE);
    }

    /**
     * @param requestCode - request code used for the next started activity, or -1 to start it without expecting a result
     * @return - singleton instance of this class
     */
    public static ActivityMediator getInstance(int requestCode) {
        // Assigned before the null check, so the code changes on every call even when the
        // singleton already exists.
        ActivityMediator.requestCode = requestCode;
        // Reads the volatile field once into a local, so the fast path costs a single volatile
        // read when the instance is already set.
        ActivityMediator localInstance = instance;
        if (localInstance == null) {
            // Second check under the class lock keeps two threads that both saw null from creating
            // two instances.
            synchronized (ActivityMediator.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ActivityMediator();
                }
            }
        }
        return localInstance;
    }

    /**
     * Private constructor; use {@link #getInstance()} to obtain the instance.
     */
    private ActivityMediator() {
    }

    public void startExamFilesActivity(Context context, String launchKey) {
        Bundle extras = new Bundle();
        extras.putString("launch_key", launchKey);
        startActivity(context, ExamFilesActivity.class, extras);
    }

    /**
     * Same as the single-argument overload, but also passes a directory under
     * "current_exam_category_directory", the key the add-local-files, private-key and download
     * launchers use too.
     */
    public void startExamFilesActivity(Context context, String launchKey, File currentExamFilesDirectory) {
        Bundle extras = new Bundle();
        extras.putString("launch_key", launchKey);
        extras.putSerializable("current_exam_category_directory", currentExamFilesDirectory);
        startActivity(context, ExamFilesActivity.class, extras);
    }

    /**
     * The File is passed as a Serializable extra, not a path string.
     */
    public void startExamModesActivity(Context context, File examFile) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file", examFile);
        startActivity(context, ExamModesActivity.class, extras);
    }

    /**
     * Only the exam's id travels, not the Exam object, so exam must be non-null. The reader is put
     * as a Serializable and must survive serialization into the Intent.
     */
    public void startUncompletedSessionsActivity(Context context, ExamFileReader reader, Exam exam) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        startActivity(context, UncompletedSessionsActivity.class, extras);
    }

    public void startCompletedSessionsActivity(Context context, ExamFileReader reader, Exam exam) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        startActivity(context, CompletedSessionsActivity.class, extras);
    }

    /**
     * This and the next three launchers send an identical set of extras (reader, exam id,
     * learning-mode flag) and differ only in the target activity.
     */
    public void startExamVariantsActivity(Context context, ExamFileReader reader, Exam exam, boolean isLearningModeEnabled) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putBoolean("is_learning_mode_enabled", isLearningModeEnabled);
        startActivity(context, ExamVariantsActivity.class, extras);
    }

    public void startExamSectionsActivity(Context context, ExamFileReader reader, Exam exam, boolean isLearningModeEnabled) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putBoolean("is_learning_mode_enabled", isLearningModeEnabled);
        startActivity(context, ExamSectionsActivity.class, extras);
    }

    public void startQuestionsRangeActivity(Context context, ExamFileReader reader, Exam exam, boolean isLearningModeEnabled) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putBoolean("is_learning_mode_enabled", isLearningModeEnabled);
        startActivity(context, QuestionsRangeActivity.class, extras);
    }

    public void startRandomQuestionsActivity(Context context, ExamFileReader reader, Exam exam, boolean isLearningModeEnabled) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putBoolean("is_learning_mode_enabled", isLearningModeEnabled);
        startActivity(context, RandomQuestionsActivity.class, extras);
    }

    public void startIncorrectlyAnsweredModeActivity(Context context, ExamFileReader reader, Exam exam, boolean isLearningModeEnabled) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putBoolean("is_learning_mode_enabled", isLearningModeEnabled);
        startActivity(context, IncorrectlyAnsweredModeActivity.class, extras);
    }

    /**
     * The offsets list is wrapped in ParcelableIntegerList because a Bundle cannot hold a plain
     * List<Integer> as a Parcelable.
     */
    public void startExamDescriptionActivity(Context context, ExamFileReader reader, Exam exam, List<Integer> questionOffsets, boolean isLearningModeEnabled) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));
        extras.putBoolean("is_learning_mode_enabled", isLearningModeEnabled);
        startActivity(context, ExamDescriptionActivity.class, extras);
    }

    /**
     * Starts a fresh run over the given question offsets; the shuffle preference is read anew on
     * every call.
     */
    public void startQuestionActivity(Context context, QuestionActivity.Mode mode, ExamFileReader reader, Exam exam, List<Integer> questionOffsets, boolean isLearningModeEnabled) {
        Bundle extras = new Bundle();
        extras.putSerializable("mode", mode);
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());

        if (Preferences.getInstance().getBoolPreference(context, PreferenceOption.ShuffleQuestions)) {
            // Collections.shuffle reorders the caller's own list in place, so the caller sees the
            // new order too, and an unmodifiable list throws UnsupportedOperationException. The
            // shuffle runs before wrapping, so the activity receives the shuffled order.
            Collections.shuffle(questionOffsets);
        }
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));

        extras.putBoolean("is_learning_mode_enabled", isLearningModeEnabled);
        startActivity(context, QuestionActivity.class, extras);
    }

    /**
     * Resumes a saved session. Offsets, the current index and the learning-mode flag all come from
     * the session rather than from arguments. No shuffle is applied, so the saved order is kept.
     */
    public void startQuestionActivity(Context context, QuestionActivity.Mode mode, ExamFileReader reader, Exam exam, ExamSession session) {
        List<Integer> questionOffsets = session.getQuestionsOffsets();
        // Rebuilds the answered questions from the session through the reader before anything is
        // put in the Bundle.
        SparseArray<Question> restoredQuestions = QuestionUtil.restoreQuestions(context, reader, session);

        Bundle extras = new Bundle();
        extras.putSerializable("mode", mode);
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putLong("exam_session_id", session.getId());
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));
        extras.putInt("question_index", session.getCurrentQuestionIndex());
        extras.putSparseParcelableArray("restored_questions", restoredQuestions);
        extras.putBoolean("is_learning_mode_enabled", session.isLearningModeEnabled());
        startActivity(context, QuestionActivity.class, extras);
    }

    /**
     * Convenience overload that starts at question index 0.
     */
    public void startQuestionActivity(Context context, QuestionActivity.Mode mode, ExamFileReader reader, Exam exam, ExamSession session,
                                      List<Integer> questionOffsets, SparseArray<Question> cachedQuestions) {
        startQuestionActivity(context, mode, reader, exam, session, questionOffsets, cachedQuestions, 0);
    }

    /**
     * Continues a run with questions already loaded. The session and cachedQuestions may be null;
     * then the matching extras are simply omitted. With a null session, the learning-mode key is
     * absent altogether, not set to false.
     */
    public void startQuestionActivity(Context context, QuestionActivity.Mode mode, ExamFileReader reader,
                                      Exam exam, ExamSession session, List<Integer> questionOffsets,
                                      SparseArray<Question> cachedQuestions, int currentQuestionIndex) {
        Bundle extras = new Bundle();
        extras.putSerializable("mode", mode);
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        if (session != null) {
            extras.putLong("exam_session_id", session.getId());
        }
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));
        if (session != null) {
            // Restored questions are rebuilt here from the session, not taken from an argument.
            extras.putSparseParcelableArray("restored_questions", QuestionUtil.restoreQuestions(context, reader, session));
        }
        extras.putInt("question_index", currentQuestionIndex);
        if (cachedQuestions != null) {
            extras.putSparseParcelableArray("cached_questions", cachedQuestions);
        }
        if (session != null) {
            extras.putBoolean("is_learning_mode_enabled", session.isLearningModeEnabled());
        }
        startActivity(context, QuestionActivity.class, extras);
    }

    public void startImageViewerActivity(Context context, ExamFileReader reader, String imageFileName) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putString("image_file_name", imageFileName);
        startActivity(context, ImageViewerActivity.class, extras);
    }

    /**
     * Adds the current question position and total count to the image viewer's extras, unlike the
     * two-argument overload.
     */
    public void startImageViewerActivity(Context context, ExamFileReader reader, String imageFileName, int currentQuestionIndex, int questionCount) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putString("image_file_name", imageFileName);
        extras.putInt("current_question_index", currentQuestionIndex);
        extras.putInt("question_count", questionCount);
        startActivity(context, ImageViewerActivity.class, extras);
    }

    /**
     * The Question is passed whole as a Serializable, together with its position and the question
     * count.
     */
    public void startCaseStudyActivity(Context context, ExamFileReader reader, Question question, int currentQuestionIndex, int questionCount) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putSerializable("question", question);
        extras.putInt("current_question_index", currentQuestionIndex);
        extras.putInt("question_count", questionCount);
        startActivity(context, CaseStudyActivity.class, extras);
    }

    /**
     * Same extras as startCaseStudyActivity; only the target activity differs.
     */
    public void startExhibitsActivity(Context context, ExamFileReader reader, Question question, int currentQuestionIndex, int questionCount) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putSerializable("question", question);
        extras.putInt("current_question_index", currentQuestionIndex);
        extras.putInt("question_count", questionCount);
        startActivity(context, ExhibitsActivity.class, extras);
    }

    /**
     * Review without a session: no session id and no learning-mode flag are sent.
     */
    public void startExamModeReviewActivity(Context context, ExamFileReader reader, Exam exam, List<Integer> questionOffsets, SparseArray<Question> cachedQuestions, SparseArray<Question> restoredQuestions) {

        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));
        extras.putSparseParcelableArray("cached_questions", cachedQuestions);
        extras.putSparseParcelableArray("restored_questions", restoredQuestions);
        startActivity(context, ExamModeReviewActivity.class, extras);
    }

    /**
     * Passes both cached and restored question arrays plus the session id. The session must be
     * non-null because its id is read unconditionally.
     */
    public void startExamResultsActivity(Context context, ExamFileReader reader, Exam exam, ExamSession session,
                                         List<Integer> questionOffsets, SparseArray<Question> cachedQuestions, SparseArray<Question> restoredQuestions,
                                         boolean isLearningModeEnabled) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putLong("exam_session_id", session.getId());
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));
        extras.putSparseParcelableArray("cached_questions", cachedQuestions);
        extras.putSparseParcelableArray("restored_questions", restoredQuestions);
        extras.putBoolean("is_learning_mode_enabled", isLearningModeEnabled);
        startActivity(context, ExamResultsActivity.class, extras);
    }

    /**
     * Same extras as startExamResultsActivity, sent to the results review screen instead.
     */
    public void startResultsModeReviewActivity(Context context, ExamFileReader reader, Exam exam, ExamSession session,
                                               List<Integer> questionOffsets, SparseArray<Question> cachedQuestions, SparseArray<Question> restoredQuestions,
                                               boolean isLearningModeEnabled) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putLong("exam_session_id", session.getId());
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));
        extras.putSparseParcelableArray("cached_questions", cachedQuestions);
        extras.putSparseParcelableArray("restored_questions", restoredQuestions);
        extras.putBoolean("is_learning_mode_enabled", isLearningModeEnabled);
        startActivity(context, ResultsModeReviewActivity.class, extras);
    }

    /**
     * Variant driven only by a saved session. Offsets and restored questions are derived from it.
     * No cached questions or learning-mode flag are sent, and "show_score_report_menu_item" is
     * always true.
     */
    public void startResultsModeReviewActivity(Context context, ExamFileReader reader, Exam exam, ExamSession session) {
        List<Integer> questionOffsets = session.getQuestionsOffsets();
        SparseArray<Question> restoredQuestions = QuestionUtil.restoreQuestions(context, reader, session);

        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putLong("exam_session_id", session.getId());
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));
        extras.putSparseParcelableArray("restored_questions", restoredQuestions);
        extras.putBoolean("show_score_report_menu_item", true);
        startActivity(context, ResultsModeReviewActivity.class, extras);
    }

    /**
     * Adds the section's question index numbers, wrapped like the offsets, and the section id to
     * the usual review extras.
     */
    public void startSectionReviewActivity(Context context, ExamFileReader reader, Exam exam, ExamSession session, List<Integer> questionOffsets,
                                           SparseArray<Question> cachedQuestions, SparseArray<Question> restoredQuestions, List<Integer> questionIndexNumbers, int sectionID) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_id", exam.getId());
        extras.putLong("exam_session_id", session.getId());
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));
        extras.putSparseParcelableArray("cached_questions", cachedQuestions);
        extras.putSparseParcelableArray("restored_questions", restoredQuestions);
        extras.putParcelable("question_index_numbers", new ParcelableIntegerList(questionIndexNumbers));
        extras.putInt("section_id", sectionID);
        startActivity(context, SectionReviewActivity.class, extras);
    }

    /**
     * Unlike the other review launchers, no exam id is sent; the session id and question index
     * identify the question.
     */
    public void startQuestionReviewActivity(Context context, ExamFileReader reader, ExamSession session, List<Integer> questionOffsets,
                                            SparseArray<Question> cachedQuestions, SparseArray<Question> restoredQuestions, int questionIndex) {
        Bundle extras = new Bundle();
        extras.putSerializable("exam_file_reader", reader);
        extras.putLong("exam_session_id", session.getId());
        extras.putParcelable("question_offsets", new ParcelableIntegerList(questionOffsets));
        extras.putSparseParcelableArray("cached_questions", cachedQuestions);
        extras.putSparseParcelableArray("restored_questions", restoredQuestions);
        extras.putInt("question_index", questionIndex);
        startActivity(context, QuestionReviewActivity.class, extras);
    }

    /**
     * No extras: the two-argument helper passes a null Bundle, which is skipped.
     */
    public void startAboutActivity(Context context) {
        startActivity(context, AboutActivity.class);
    }

    public void startPreferencesActivity(Context context) {
        Class<? extends Activity> activityClass;
        // Devices below API 11 (HONEYCOMB) get a separate preferences activity class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            activityClass = PreferencesBelowApi11Activity.class;
        } else {
            activityClass = PreferencesActivity.class;
        }
        startActivity(context, activityClass);
    }

    public void startMoveExamFilesActivity(Context context, List<File> files) {
        Bundle extras = new Bundle();
        // Files travel as a ParcelableFileList under the key "files_to_moving".
        extras.putParcelable("files_to_moving", new ParcelableFileList(files));
        startActivity(context, MoveExamFilesActivity.class, extras);
    }

    public void startAddLocalFilesActivity(Context context, File currentExamCategoryDirectory) {
        Bundle extras = new Bundle();
        extras.putSerializable("current_exam_category_directory", currentExamCategoryDirectory);
        startActivity(context, AddLocalFilesActivity.class, extras);
    }

    public void startAddLocalFilesProgressActivity(Context context, Map<File, File> fileMap) {
        Bundle extras = new Bundle();
        // The source-to-destination file map is wrapped in ParcelableFileFileMap so it can be put
        // as one Parcelable.
        extras.putParcelable("files", new ParcelableFileFileMap(fileMap));
        startActivity(context, AddLocalFilesProgressActivity.class, extras);
    }

    public void startPrivateExamKeyActivity(Context context, File currentExamCategoryDirectory) {
        Bundle extras = new Bundle();
        extras.putSerializable("current_exam_category_directory", currentExamCategoryDirectory);
        startActivity(context, PrivateExamKeyActivity.class, extras);
    }

    /**
     * The key string goes alongside the target directory.
     */
    public void startDownloadExamFileActivity(Context context, File currentExamCategoryDirectory, String examKey) {
        Bundle extras = new Bundle();
        extras.putSerializable("current_exam_category_directory", currentExamCategoryDirectory);
        extras.putString("exam_key", examKey);
        startActivity(context, DownloadExamFileActivity.class, extras);
    }

    /**
     * Fragment-based launch: the question goes as a Parcelable under "extra_question" and the flag
     * under "is_in_review_mode".
     */
    public void startPointAndShootQuestionActivity(Fragment fragment, PointAndShootQuestion question, boolean isInReviewMode) {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_question", question);
        extras.putBoolean("is_in_review_mode", isInReviewMode);
        startActivity(fragment, PointAndShootQuestionActivity.class, extras);
    }

    /**
     * This launcher stores the question under "question", not "extra_question".
     */
    public void startHotAreaQuestionActivity(Fragment fragment, HotAreaQuestion question, boolean isInReviewMode) {
        Bundle extras = new Bundle();
        extras.putParcelable("question", question);
        extras.putBoolean("is_in_review_mode", isInReviewMode);
        startActivity(fragment, HotAreaQuestionActivity.class, extras);
    }

    /**
     * The isInReviewMode argument is stored under the key "extra_is_in_offline_mode".
     */
    public void startSelectAndPlaceQuestionActivity(Fragment fragment, SelectAndPlaceQuestion question, boolean isInReviewMode) {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_question", question);
        extras.putBoolean("extra_is_in_offline_mode", isInReviewMode);
        startActivity(fragment, SelectAndPlaceQuestionActivity.class, extras);
    }

    /**
     * Delegates with a null Bundle, so the Intent carries no extras.
     */
    private void startActivity(Context context, Class<? extends Activity> activityClass) {
        startActivity(context, activityClass, null);
    }

    /**
     * Core launcher for Context callers. It reads the shared static request code, so its behaviour
     * depends on the most recent getInstance call, not on anything passed here.
     */
    private void startActivity(Context context, Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        // A null Bundle is allowed and simply leaves the Intent without extras.
        if (extras != null) {
            intent.putExtras(extras);
        }

        if (requestCode == REQUEST_CODE_NONE) {
            context.startActivity(intent);
        } else {
            // Only an Activity can start for a result. For example, getInstance(3) followed by a
            // launch with an Application context reaches the exception below instead of starting
            // anything.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                throw new RuntimeException("Context isn't a subclass of Activity.");
            }
        }
    }

    /**
     * Fragment counterpart. The host activity from fragment.getActivity() becomes the Intent's
     * context, and with a request code the fragment starts the activity itself so the result is
     * delivered to that fragment.
     */
    private void startActivity(Fragment fragment, Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(fragment.getActivity(), activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }

        if (requestCode == REQUEST_CODE_NONE) {
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
