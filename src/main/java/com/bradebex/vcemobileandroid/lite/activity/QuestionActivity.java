/*
 * Shows an exam passage as a pager of question pages, mapping each page index to an absolute
 * question offset through a per-mode list, so one activity can page through all questions, only
 * marked ones or only unanswered ones. Parsed questions live in a sparse array keyed by offset.
 * Questions restored from a stored session serve as the fallback for marks, completeness and
 * correct counts. Buttons, volume keys, swipes and review picks move currentQuestionIndex, after
 * which the subtitle counter, buttons and menu are refreshed. Changing mode restarts the activity
 * with the shared state passed as extras, and saveSession writes parsed questions into an exam
 * session.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.FillInTheBlankQuestion;
import com.bradebex.vcemobileandroid.examparser.question.PointAndShootQuestion;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.QuestionType;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.viewpager.QuestionsViewPagerAdapter;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.database.ExamSessionQuestion;
import com.bradebex.vcemobileandroid.lite.intent.PickReviewItemIntent;
import com.bradebex.vcemobileandroid.lite.dialog.CancelExamConfirmationDialog;
import com.bradebex.vcemobileandroid.lite.dialog.EnableVolumeButtonsNavigationSuggestionDialog;
import com.bradebex.vcemobileandroid.lite.dialog.FinishExamConfirmationDialog;
import com.bradebex.vcemobileandroid.lite.fragment.question.QuestionFragment;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableIntegerList;
import com.bradebex.vcemobileandroid.lite.util.preference.PreferenceOption;
import com.bradebex.vcemobileandroid.lite.util.preference.Preferences;
import com.bradebex.vcemobileandroid.lite.widget.BlockableViewPager;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Common ancestor activity consisting of view pager with question fragments and question navigation buttons
 *
 */
public class QuestionActivity extends VceMobileActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Types of the question reviewing mode
     */
    public enum Mode {

        /**
         * Pages through every question; like the other modes, its counter string is formatted with
         * the one-based page number and the page count.
         */
        None(R.string.question_questionsCounter),

        /**
         * Pages only through questions whose parsed or restored copy is marked, in their order in
         * the full offset list.
         */
        Marked(R.string.question_markedQuestionsCounter),

        /**
         * Pages only through questions that have no parsed or restored copy, or whose answer is
         * empty.
         */
        Incompleted(R.string.question_incompletedQuestionsCounter);

        /**
         * String resource used by updateQuestionCounter for the action bar subtitle.
         */
        private final int counterTextResId;

        private Mode(int counterTextResId) {
            this.counterTextResId = counterTextResId;
        }

        protected int getCounterTextResId() {
            return counterTextResId;
        }

    }

    /**
     * Optional; when the intent lacks it the mode stays None.
     */
    protected static final String EXTRA_MODE = "mode";

    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";

    protected static final String EXTRA_EXAM_ID = "exam_id";

    protected static final String EXTRA_EXAM_SESSION_ID = "exam_session_id";

    protected static final String EXTRA_QUESTION_OFFSETS = "question_offsets";

    protected static final String EXTRA_QUESTION_INDEX = "question_index";

    protected static final String EXTRA_IS_LEARNING_MODE_ENABLED = "is_learning_mode_enabled";

    /**
     * Optional; when absent the activity starts with an empty cache of parsed questions.
     */
    protected static final String EXTRA_CACHED_QUESTIONS = "cached_questions";

    protected static final String EXTRA_RESTORED_QUESTIONS = "restored_questions";

    /**
     * Keys used only in the saved-instance bundle, never in the starting intent.
     */
    private static final String EXTRA_CURRENT_QUESTION_INDEX = "current_question_index";

    private static final String EXTRA_MODE_QUESTION_OFFSETS = "mode_question_offsets";

    private static final String EXTRA_ANSWER_VISIBILITY_STATES = "answer_visibility_states";

    /**
     * Button and pager references, filled by injection in setupViews; they stay null if the views
     * are never set up.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    // exam related fields

    private ExamFileReader reader = null;

    private Exam exam = null;

    /**
     * May be null: saveSession then creates one on its first call, and getAdapter falls back to
     * the shuffle preference.
     */
    private ExamSession session = null;

    /**
     * Absolute offsets of every question in the passage, in passage order; marked and incomplete
     * counts, the correct count and session saves walk this full list, whatever the mode.
     */
    private List<Integer> questionOffsets = null;

    /**
     * Questions parsed during this run, keyed by absolute offset rather than page index, so the
     * same map serves every mode.
     */
    private SparseArray<Question> cachedQuestions = new SparseArray<Question>();

    /**
     * Questions loaded from a stored session, also keyed by offset; read only when no parsed copy
     * exists and never put into the saved-instance bundle.
     */
    private SparseArray<Question> restoredQuestions = new SparseArray<Question>();

    // views related fields

    private int currentQuestionIndex = 0;

    /**
     * Stays -1 until the first counter update, so that update has no previous page to clear.
     */
    private int previousQuestionIndex = -1;

    /**
     * Size of modeQuestionOffsets, fixed once in onCreate.
     */
    private int questionCount;

    private Mode mode = Mode.None;

    /**
     * Maps page index to absolute offset for the current mode; in None mode it is the very same
     * list object as questionOffsets.
     */
    private List<Integer> modeQuestionOffsets = new ArrayList<Integer>();

    private boolean isLearningModeEnabled;

    /**
     * Per page index, whether the correct answer is shown; kept across recreation but not written
     * to the session.
     */
    private boolean[] answerVisibilityStates;

    @Override
    protected void onCreate(Bundle savedInstanceState) { // NO_UCD (override)
        super.onCreate(savedInstanceState);

        // read arguments
        Bundle extras = getIntent().getExtras();

        if (extras.containsKey(EXTRA_MODE)) {
            mode = (Mode)extras.getSerializable(EXTRA_MODE);
        }

        reader = (ExamFileReader)extras.getSerializable(EXTRA_EXAM_FILE_READER);
        exam = Exam.findById(this, Exam.class, extras.getLong(EXTRA_EXAM_ID, -1));
        session = ExamSession.findById(this, ExamSession.class, extras.getLong(EXTRA_EXAM_SESSION_ID, -1));
        // The offsets extra is read with no presence check, so every caller must supply it.
        questionOffsets = ((ParcelableIntegerList)extras.getParcelable(EXTRA_QUESTION_OFFSETS)).getCollection();

        if (extras.containsKey(EXTRA_CACHED_QUESTIONS)) {
            cachedQuestions = extras.getSparseParcelableArray(EXTRA_CACHED_QUESTIONS);
        }

        if (extras.containsKey(EXTRA_RESTORED_QUESTIONS)) {
            restoredQuestions = extras.getSparseParcelableArray(EXTRA_RESTORED_QUESTIONS);
        }

        // Starting page index for setupViews, unless a saved index replaces it below.
        currentQuestionIndex = extras.getInt(EXTRA_QUESTION_INDEX, 0);
        isLearningModeEnabled = extras.getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, false);

        // get question offsets
        switch (mode) {
            // Marked and incomplete lists are built from the questions known at this moment, so
            // they do not shrink while the user unmarks or answers questions on the open pages.
            case Marked:
                modeQuestionOffsets.addAll(getMarkedQuestionOffsets());
                break;

            case Incompleted:
                modeQuestionOffsets.addAll(getIncompletedQuestionOffsets());
                break;

            case None:
            default:
                modeQuestionOffsets = questionOffsets;
                break;
        }

        // On recreation the saved list replaces the one just built, so the pages stay as they were
        // even if marks or answers changed since.
        if (savedInstanceState != null) {
            modeQuestionOffsets = ((ParcelableIntegerList)savedInstanceState.getParcelable(
                    EXTRA_MODE_QUESTION_OFFSETS)).getCollection();
        }

        // calculate overall number of questions
        questionCount = modeQuestionOffsets.size();
        // Must follow the final choice of list so the array has one slot per page; a saved array
        // replaces it below.
        answerVisibilityStates = new boolean[questionCount];

        // enable volume navigation if it is required by preferences
        if (Preferences.getInstance().getBoolPreference(
                this, PreferenceOption.NavigationBetweenQuestionsByVolumeButtons)) {
            // Routes the volume keys to media volume while volume-key navigation is on; onKeyDown
            // then consumes those keys.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        // restore state when restarted from background
        if (savedInstanceState != null) {
            // The saved cache replaces the one from the intent, keeping questions parsed before
            // recreation; restoredQuestions is not saved and always comes from the intent.
            currentQuestionIndex = savedInstanceState.getInt(EXTRA_CURRENT_QUESTION_INDEX);
            cachedQuestions = savedInstanceState.getSparseParcelableArray(EXTRA_CACHED_QUESTIONS);
            answerVisibilityStates = savedInstanceState.getBooleanArray(EXTRA_ANSWER_VISIBILITY_STATES);
        }

        // initialize views
        if (!getVceMobileApplication().wasStorageUnmounted()) {
            // Skipped when storage was unmounted, which leaves the view holder empty.
            setupViews();
            setupListeners();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) { // NO_UCD (override)
        super.onSaveInstanceState(outState);
        // Stores what onCreate reads back; the mode offset list is saved so a Marked or
        // Incompleted view keeps the same pages.
        outState.putInt(EXTRA_CURRENT_QUESTION_INDEX, currentQuestionIndex);
        outState.putSparseParcelableArray(EXTRA_CACHED_QUESTIONS, cachedQuestions);
        outState.putBooleanArray(EXTRA_ANSWER_VISIBILITY_STATES, answerVisibilityStates);
        outState.putParcelable(EXTRA_MODE_QUESTION_OFFSETS, new ParcelableIntegerList(modeQuestionOffsets));
    }

    @Override
    public void onBackPressed() {
        // The base class always asks; the dialog gets the full offset list and both question maps
        // to finish the passage.
        if (shouldConfirmFinish()) {
            FinishExamConfirmationDialog.newInstance(reader, exam, questionOffsets, cachedQuestions,
                    restoredQuestions, isLearningModeEnabled).show(getSupportFragmentManager(), null);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // NO_UCD (override)
        boolean result;

        if (!Preferences.getInstance().getBoolPreference(
                this, PreferenceOption.NavigationBetweenQuestionsByVolumeButtons)) {
            // With volume-key navigation off, the first volume press ever shows a one-time
            // suggestion; the flag is cleared first so it never shows again.
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) &&
                    Preferences.getInstance().getBoolPreference(this, PreferenceOption.VolumeButtonFirstTimePressed)) {
                Preferences.getInstance().setBoolPreference(this, PreferenceOption.VolumeButtonFirstTimePressed, false);
                EnableVolumeButtonsNavigationSuggestionDialog.newInstance().show(getSupportFragmentManager(), null);
            }

            // The key still gets its default volume handling.
            result = super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                // Volume up goes forward and down goes back through the buttons' click path, so
                // learning mode's reveal-first rule and the finish label also apply.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    viewHolder.nextQuestion.performClick();
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    viewHolder.previousQuestion.performClick();
                    break;
                default:
                    // Other keys keep default handling and skip the flag reset below.
                    return super.onKeyDown(keyCode, event);
            }

            // Using volume navigation once also suppresses the suggestion dialog for later.
            Preferences.getInstance().setBoolPreference(this, PreferenceOption.VolumeButtonFirstTimePressed, false);
            result = true;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {// NO_UCD (override)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the exam file's display name, so the reader must be set before the
        // menu is created.
        getSupportActionBar().setTitle(reader.getExamDisplayName());

        getSupportMenuInflater().inflate(R.menu.question, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) { // NO_UCD (override)
        // Only the parsed copy is checked; a page whose question is not parsed yet shows the
        // unmarked icon.
        Question question = getCurrentQuestion();
        boolean isQuestionMarked = question != null && question.isMarked();

        int markImageDrawableId = isQuestionMarked ? R.drawable.ic_menu_mark_checked : R.drawable.ic_menu_mark_default;
        int viewImageDrawableId = answerVisibilityStates[currentQuestionIndex] ?
                R.drawable.ic_menu_view_checked : R.drawable.ic_menu_view_default;

        menu.findItem(R.id.markQuestion).setIcon(markImageDrawableId);
        menu.findItem(R.id.showAnswer).setIcon(viewImageDrawableId);

        // Counts span the whole passage, not just this mode's pages, and an entry with zero is
        // disabled. Example: 3 marked of 40 gives a title formatted with 3 and an enabled item.
        int markedQuestionCount = getMarkedQuestionOffsets().size();
        MenuItem reviewMarkedMenuItem = menu.findItem(R.id.reviewMarked);
        reviewMarkedMenuItem.setTitle(getString(R.string.questionMenu_review_marked, markedQuestionCount));
        reviewMarkedMenuItem.setEnabled(markedQuestionCount > 0);

        // A question with no parsed or restored copy counts as incomplete, so every question not
        // yet loaded is included.
        int incompletedQuestionCount = getIncompletedQuestionOffsets().size();
        MenuItem reviewIncompletedMenuItem = menu.findItem(R.id.reviewIncompleted);
        reviewIncompletedMenuItem.setTitle(getString(R.string.questionMenu_review_incompleted,
                incompletedQuestionCount));
        reviewIncompletedMenuItem.setEnabled(incompletedQuestionCount > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // NO_UCD (override)
        boolean result = true;

        switch (item.getItemId()) {
            // Up navigation and the finish item share the confirmation path of the back key.
            case android.R.id.home:
            case R.id.finishExam:
                onBackPressed();
                break;
            case R.id.markQuestion:
                Question question = getCurrentQuestion();
                // A page still loading has no question yet; onPrepareOptionsMenu shows it unmarked.
                if (question == null) {
                    break;
                }
                // The mark lives on the parsed question itself, so marked counts and session saves
                // pick it up.
                question.setMarked(!question.isMarked());
                // Refreshes the mark icon and the review counts.
                supportInvalidateOptionsMenu();

                if (Preferences.getInstance().getBoolPreference(
                        this, PreferenceOption.DisplayPopupNotificationsDuringExam)) {
                    Toast.makeText(this, question.isMarked() ?
                            R.string.notification_questionMarked : R.string.notification_questionUnmarked,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.showAnswer:
                // The toggle runs first, so the toast reports the new visibility.
                showAnswerMenuItemClicked();

                if (Preferences.getInstance().getBoolPreference(
                        this, PreferenceOption.DisplayPopupNotificationsDuringExam)) {
                    Toast.makeText(this, answerVisibilityStates[currentQuestionIndex] ?
                            R.string.notification_correctAnswerVisible :
                            R.string.notification_correctAsnwerHidden,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reviewAll:
                // Uses the pick request code so the chosen item returns through onActivityResult.
                ActivityMediator.getInstance(PickReviewItemIntent.PICK_REVIEW_ITEM_REQUEST_CODE)
                        .startExamModeReviewActivity(this, reader, exam, questionOffsets, cachedQuestions,
                                restoredQuestions);
                break;
            case R.id.reviewMarked:
                // Reopening the same mode would change nothing, so the item is ignored; otherwise
                // a new activity in that mode replaces this one, carrying the parsed cache.
                if (mode != Mode.Marked) {
                    ActivityMediator.getInstance().startQuestionActivity(this, Mode.Marked, reader, exam, session,
                            questionOffsets, cachedQuestions);
                    finish();
                }
                break;
            case R.id.reviewIncompleted:
                if (mode != Mode.Incompleted) {
                    ActivityMediator.getInstance().startQuestionActivity(this, Mode.Incompleted, reader, exam, session,
                            questionOffsets, cachedQuestions);
                    finish();
                }
                break;
            case R.id.savePassage:
                // Saves as not completed, then closes the exam-mode screens tracked by the holder
                // before closing this one.
                saveSession(false);
                ActivityHolder.getInstance().finish(ActivityHolder.Type.ConcreteExamMode);
                ActivityHolder.getInstance().finish(ActivityHolder.Type.ExamModes);
                finish();
                break;
            case R.id.cancelExam:
                CancelExamConfirmationDialog.newInstance().show(getSupportFragmentManager(), null);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Receives question index and makes corresponding question active.
     *
     * @see ExamModeReviewActivity
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) { // NO_UCD (override)
        super.onActivityResult(requestCode, resultCode, data);

        // process only request from exam mode review activity
        if (requestCode == PickReviewItemIntent.PICK_REVIEW_ITEM_REQUEST_CODE && resultCode == RESULT_OK) {
            // The item index points into the full passage, not into this mode's pages.
            int itemIndex = data.getIntExtra(PickReviewItemIntent.EXTRA_ITEM_INDEX, -1);

            // Only in None mode do page indexes equal passage indexes, since there the mode list
            // is questionOffsets itself. Example: in Marked mode over offsets 4 and 9, picking
            // item 9 opens a new None-mode activity at index 9 and closes this one.
            if (mode == Mode.None) {
                // if we can jump forward without re-creating whole activity then do just that
                if (itemIndex >= 0 && itemIndex < questionCount && itemIndex != currentQuestionIndex) {
                    currentQuestionIndex = itemIndex;
                    // Example: 40 questions, on page 2, item 17 picked: the pager moves to page 17
                    // and onPageSelected refreshes the counter.
                    viewHolder.questions.setCurrentItem(itemIndex);
                }
            } else {
                // else we cannot synchronize active questions in each view pager so just re-create this activity
                // with parameters and item index set
                ActivityMediator.getInstance().startQuestionActivity(this, Mode.None, reader, exam, session,
                        questionOffsets, cachedQuestions, itemIndex);
                finish();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // not used
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // not used
    }

    @Override
    public void onPageSelected(final int position) {
        // Set at once so code running before the delayed refresh sees the new page.
        currentQuestionIndex = position;

        // after some delay update subtitle with question counter and visibility of navigation buttons;
        // the executor's thread ends once the delayed update has run
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // The refresh waits 100 ms on a worker thread and is then posted to the UI thread, since
        // views may only be touched there.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateQuestionCounter();
                        updateNavigationButtons();
                        supportInvalidateOptionsMenu();
                    }

                });
            }
        }, 100, TimeUnit.MILLISECONDS);
        // Shutting down still lets the already scheduled task run, as a scheduled executor does by
        // default.
        executor.shutdown();
    }

    @Override
    public void onClick(View v) {
        int newPosition = -1;

        // In learning mode a forward press on a page not answered correctly first reveals the
        // answer and stops; a second press moves on. Swipes are blocked in this mode, so this path
        // cannot be skipped.
        if (isLearningModeEnabled && v.equals(viewHolder.nextQuestion)) {
            Question question = getCachedQuestion(getCurrentQuestionIndex());
            if (question == null) {
                question = getRestoredQuestion(getCurrentQuestionIndex());
            }
            // A page still loading has neither; the press is ignored until it is shown.
            if (question == null) {
                return;
            }

            if (!question.isCorrected() && !isCorrectAnswerVisible(getCurrentQuestionIndex())) {
                showAnswerMenuItemClicked();
                return;
            }
        }

        // Previous does nothing on the first page.
        if (v.equals(viewHolder.previousQuestion) && currentQuestionIndex > 0) {
            newPosition = currentQuestionIndex - 1;
        } else if (v.equals(viewHolder.nextQuestion)) {
            // The button label carries the state: it reads next on every page but the last, where
            // updateNavigationButtons sets finish. Example: 10 pages, index 9: the label is
            // finish, so the press goes to onBackPressed.
            if (viewHolder.nextQuestion.getText().equals(getString(R.string.question_nextQuestion)) &&
                    currentQuestionIndex < questionCount - 1) {
                newPosition = currentQuestionIndex + 1;
            } else {
                onBackPressed();
            }
        }

        if (newPosition >= 0) {
            currentQuestionIndex = newPosition;
            // Moving the pager fires onPageSelected, which updates the counter, buttons and menu.
            viewHolder.questions.setCurrentItem(newPosition);
        }
    }

    /**
     * Invalidates options menu after question view was updated with new question passage
     */
    public void questionContentLoaded() {
        supportInvalidateOptionsMenu(); // update options menu after content was loaded into current question
    }

    /**
     * Saves current session. Can be redefined in subclass.
     *
     * @return just saved session
     * @see ExamModeActivity
     */
    public ExamSession onFinish() {
        // Saves as completed, creating the session first if there was none, so the returned
        // session is not null.
        saveSession(true);
        return session;
    }

    /**
     * Deletes session if there is one. Can be redefined in subclass.
     *
     * @see ExamModeActivity
     */
    public void onCancel() {
        // Without a stored session there is nothing to delete.
        if (session != null) {
            session.delete();
        }
    }

    /**
     * Retrieves current question index in current mode
     *
     * @return question index
     */
    public int getCurrentQuestionIndex() {
        return currentQuestionIndex;
    }

    /**
     * Retrieves question index in current mode by absolute offset
     *
     * @param offset absolute index as it is in Braindump file
     * @return question index in current mode
     */
    public int getQuestionIndex(int offset) {
        // Linear search of the mode list; -1 means the offset is not a page in this mode. Example:
        // Marked pages over offsets 4, 9, 12: offset 9 gives 1, offset 5 gives -1.
        int index = -1;

        for (int i = 0; i < questionCount; i++) {
            // The stored Integer is unboxed, so values compare by number, not identity.
            if (modeQuestionOffsets.get(i) == offset) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Retrieves number of questions in current mode
     *
     * @return number of questions
     */
    public int getQuestionCount() {
        return questionCount;
    }

    /**
     * Retrieves absolute question offset as it is in Braindump file
     *
     * @param index question index in current mode
     * @return absolute offset
     */
    public int getQuestionOffset(int index) {
        // An index outside 0 to questionCount - 1 makes the list throw.
        return modeQuestionOffsets.get(index);
    }

    /**
     * Checks, if question with specified index is cached (parsed)
     *
     * @param index question index
     * @return true if it contains corresponding question
     */
    public boolean isQuestionCached(int index) {
        return getCachedQuestion(index) != null;
    }

    /**
     * Checks, if question with specified index is restored (from session)
     *
     * @param index question index
     * @return true if it contains corresponding question
     */
    public boolean isQuestionRestored(int index) {
        return getRestoredQuestion(index) != null;
    }

    /**
     * Retrieves cached question by specified index
     *
     * @param index question index
     * @return cached question
     */
    public Question getCachedQuestion(int index) {
        // Lookup goes from index to offset to map, so a question parsed in one mode is found from
        // any other; a missing entry gives null.
        return cachedQuestions.get(getQuestionOffset(index));
    }

    /**
     * Retrieves restored question by specified index
     *
     * @param index question index
     * @return restored question
     */
    public Question getRestoredQuestion(int index) {
        return restoredQuestions.get(getQuestionOffset(index));
    }

    /**
     * Stores cached question by specified index
     *
     * @param index question index
     */
    public void setCachedQuestion(int index, Question question) {
        // Stored by absolute offset, so the counts and saveSession see it whichever mode stored
        // it.
        cachedQuestions.put(getQuestionOffset(index), question);
    }

    /**
     * Checks, if corresponding correct answer is visible
     *
     * @param index question index
     * @return true if it is
     */
    public boolean isCorrectAnswerVisible(int index) {
        // Indexed by page, not offset, so the state belongs to this mode's pages and starts over
        // when the mode changes.
        return answerVisibilityStates[index];
    }

    protected ExamFileReader getReader() {
        return reader;
    }

    protected Exam getExam() {
        return exam;
    }

    protected ExamSession getSession() {
        return session;
    }

    /**
     * Able to confirm the finish of the passage or not.
     * Can be redefined in subclass.
     *
     * @return boolean result.
     * @see ExamModeActivity
     */
    protected boolean shouldConfirmFinish() {
        // A subclass may return false so back and finish close the activity without the dialog.
        return true;
    }

    /**
     * Retrieves view pager adapter with question fragments
     *
     * @param fm            support fragment manager
     * @param questionCount number of questions in adapter
     * @return view pager adapter
     */
    protected FragmentStatePagerAdapter getAdapter(FragmentManager fm, int questionCount) {
        boolean shouldShuffleAnswers;

        // A stored session keeps the shuffle choice it was created with; without one the current
        // preference applies, the same value saveSession stores for a new session.
        if (session == null) {
            shouldShuffleAnswers = Preferences.getInstance().getBoolPreference(
                    this, PreferenceOption.ShuffleAnswers);
        } else {
            shouldShuffleAnswers = session.isShuffleAnswersEnabled();
        }

        return new QuestionsViewPagerAdapter(getSupportFragmentManager(), reader, questionCount, shouldShuffleAnswers);
    }

    /**
     * Collects all cached (parsed) question to session question table and saves session with provided completion
     * flag.
     * Can be redefined in subclass.
     *
     * @param isCompleted completion flag
     * @see PassageFragment
     * @see ReviewAllFragment
     */
    protected void saveSession(boolean isCompleted) {
        // A new session gets its exam, full offset list and shuffle flag only once, on the first
        // save. Later saves update the other flags and answers only.
        boolean isNewSession = session == null;

        if (isNewSession) {
            session = new ExamSession(this);
            session.setExamId(exam);
            session.setQuestionsOffsets(questionOffsets);
            // A resumed session keeps the shuffle flag it was started with.
            session.setIsShuffleAnswersEnabled(Preferences.getInstance().getBoolPreference(
                    this, PreferenceOption.ShuffleAnswers));
        }

        // These fields are rewritten on every save, so a later save overwrites the completion flag
        // and position.
        session.setIsCompleted(isCompleted);
        session.setCurrentQuestionIndex(currentQuestionIndex);
        // Counts parsed and restored questions across the whole passage.
        session.setCorrectQuestionCount(getCorrectQuestionCount());
        session.setIsLearningModeEnabled(isLearningModeEnabled);
        // Saved before the question rows, which are looked up by this session.
        session.save();

        // Only parsed questions are written; one known only from the restored map keeps its stored
        // row. Find-or-create keeps one row per offset across repeated saves.
        for (int questionOffset : questionOffsets) {
            Question question = cachedQuestions.get(questionOffset);

            if (question != null) {
                ExamSessionQuestion sessionQuestion = ExamSessionQuestion.findOrCreateByQuestionOffset(this, session,
                        questionOffset);
                sessionQuestion.setQuestion(question);
                sessionQuestion.save();
            }
        }
    }

    // views initialization

    private void setupViews() {
        // The content view must be set before injection, which fills the holder from this layout.
        setContentView(R.layout.question_container);
        Aibolit.doInjections(viewHolder, this);

        // if navigation buttons should be invisible, then just hide them
        if (!Preferences.getInstance().getBoolPreference(this, PreferenceOption.NavigationButtonsVisible)) {
            viewHolder.buttons.setVisibility(View.GONE);
        }

        // display drawable as divider between question pages
        viewHolder.questions.setPageMargin((int) getResources().getDimension(R.dimen.mediumPaddingValue));
        viewHolder.questions.setPageMarginDrawable(getResources().getDrawable(R.drawable.view_pager_separator));

        // Pages are indexed by mode index, so the adapter gets the mode's page count.
        viewHolder.questions.setAdapter(getAdapter(getSupportFragmentManager(), questionCount));
        // Set before setupListeners attaches the change listener, so the first page fires no
        // onPageSelected; the counter and buttons are updated directly below instead.
        viewHolder.questions.setCurrentItem(currentQuestionIndex);

        // if study mode is enabled then disable swipe events over view pager
        if (isLearningModeEnabled) {
            // With swipes blocked, pages change only through the buttons, volume keys and review
            // picks.
            viewHolder.questions.setShouldBlockSwipeEvents(true);
        }

        updateQuestionCounter();
        updateNavigationButtons();
    }

    private void setupListeners() {
        // Attached after setupViews, since the holder's views exist only after injection.
        viewHolder.questions.setOnPageChangeListener(this);
        viewHolder.previousQuestion.setOnClickListener(this);
        viewHolder.nextQuestion.setOnClickListener(this);
    }

    private List<Integer> getMarkedQuestionOffsets() {
        // Walks the full passage in order, preferring the parsed copy over the restored one; a
        // question with neither is never counted as marked.
        List<Integer> markedQuestionOffsets = new ArrayList<Integer>();

        for (int questionOffset : questionOffsets) {
            Question question = cachedQuestions.get(questionOffset);

            if (question == null) {
                question = restoredQuestions.get(questionOffset);
            }

            if (question != null && question.isMarked()) {
                markedQuestionOffsets.add(questionOffset);
            }
        }

        return markedQuestionOffsets;
    }

    private List<Integer> getIncompletedQuestionOffsets() {
        List<Integer> incompletedQuestionOffsets = new ArrayList<Integer>();

        for (int questionOffset : questionOffsets) {
            Question question = cachedQuestions.get(questionOffset);

            if (question == null) {
                question = restoredQuestions.get(questionOffset);
            }

            boolean isIncompleted = false;

            // A question not yet loaded has no answer and counts as incomplete.
            if (question == null) {
                isIncompleted = true;
            } else {
                // Types not listed here are treated as complete.
                switch (question.getType()) {
                    case MultipleChoice:
                    case SingleChoice:
                        // Multiple-choice questions are read through the single-choice type; no
                        // checked letters means unanswered.
                        isIncompleted = ((SingleChoiceQuestion)question).getCheckedAnswersLetters().length() == 0;
                        break;
                    case FillInTheBlank:
                        String userAnswer = ((FillInTheBlankQuestion)question).getUserAnswer();
                        // A null and an empty answer both count as incomplete.
                        isIncompleted = userAnswer == null || userAnswer.length() == 0;
                        break;
                    case PointAndShoot:
                        isIncompleted = !((PointAndShootQuestion)question).isAnswered();
                        break;
                }
            }

            if (isIncompleted) {
                incompletedQuestionOffsets.add(questionOffset);
            }
        }

        return incompletedQuestionOffsets;
    }

    private Question getCurrentQuestion() {
        // Parsed copy only; null while the current page has not stored its question.
        return cachedQuestions.get(getQuestionOffset(currentQuestionIndex));
    }

    private QuestionFragment getCurrentQuestionFragment() {
        return getQuestionFragment(currentQuestionIndex);
    }

    private QuestionFragment getQuestionFragment(int questionIndex) {
        QuestionsViewPagerAdapter adapter = (QuestionsViewPagerAdapter)viewHolder.questions.getAdapter();
        // instantiateItem returns the fragment the adapter already holds for that position,
        // creating one if it has none.
        return (QuestionFragment)adapter.instantiateItem(viewHolder.questions, questionIndex);
    }

    private void updateQuestionCounter() {
        // remove highlighting of answers from previous question
        if (previousQuestionIndex >= 0) {
            // Clears highlighting left on the page just left; skipped on the first call, when
            // there is none.
            getQuestionFragment(previousQuestionIndex).removeAnswersHighlighting();
        }

        previousQuestionIndex = currentQuestionIndex;
        // Example: page index 4 of 20 formats the mode's string with 5 and 20.
        getSupportActionBar().setSubtitle(
                getString(mode.getCounterTextResId(), currentQuestionIndex + 1, questionCount));
    }

    private void updateNavigationButtons() {
        // Previous is disabled on the first page.
        viewHolder.previousQuestion.setEnabled(currentQuestionIndex > 0);
        // On the last page the next button becomes finish, which onClick reads to choose between
        // advancing and onBackPressed.
        viewHolder.nextQuestion.setText(currentQuestionIndex == questionCount - 1 ?
                R.string.question_finishExam : R.string.question_nextQuestion);
    }

    private int getCorrectQuestionCount() {
        // Counts correctly answered questions across the whole passage, parsed copy first and
        // restored copy as fallback; unloaded ones add nothing.
        int correctQuestionCount = 0;

        for (int questionOffset : questionOffsets) {
            Question question = cachedQuestions.get(questionOffset);

            if (question == null) {
                question = restoredQuestions.get(questionOffset);
            }

            if (question != null && question.isCorrected()) {
                correctQuestionCount++;
            }
        }

        return correctQuestionCount;
    }

    private void showAnswerMenuItemClicked() {
        // Toggles only the current page, then pushes the new state to that page's fragment and
        // refreshes the view icon.
        answerVisibilityStates[currentQuestionIndex] = !answerVisibilityStates[currentQuestionIndex];
        getCurrentQuestionFragment().setCorrectAnswerVisibility(answerVisibilityStates[currentQuestionIndex], true);
        supportInvalidateOptionsMenu();
    }

    /**
     * Views filled by Aibolit from the question_container layout ids in setupViews.
     */
    private static class ViewHolder {

        @InjectView(R.id.buttons)
        public LinearLayout buttons;

        @InjectView(R.id.previousQuestion)
        public Button previousQuestion;

        @InjectView(R.id.nextQuestion)
        public Button nextQuestion;

        @InjectView(R.id.questionsViewPager)
        public BlockableViewPager questions;

    }

}
