/*
 * Robolectric tests of exam sessions on the sample exam: saving one mid-exam, resuming it from the
 * exam's screen or from the full saved-sessions list, cancelling it, opening finished sessions
 * from the history, and deleting saved ones. Each test begins with an emptied database, builds its
 * sessions through the screen-driving helpers of TakingExamJobsTest, then checks both what the
 * screens show and the ExamSession rows stored for the exam. Rows of the exam's screen are told
 * apart by the type of their tag, so saved-session, finished-session and exam-mode rows are
 * counted separately. The private helpers find a laid-out row and press an item of the selection
 * mode's action bar.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import static com.bradebex.vcemobileandroid.lite.AppTestSupport.next;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.check;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.clickRow;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.finishExam;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.list;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.menu;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.openExam;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.shown;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.startExam;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.text;
import static com.bradebex.vcemobileandroid.lite.activity.TakingExamJobsTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;

import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.AppTestSupport;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.CompletedSessionsAdapter;
import com.bradebex.vcemobileandroid.lite.adapter.listview.UncompletedSessionsAdapter;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.database.ExamSessionQuestion;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;

/** Saving, resuming, cancelling, the history and deleting sessions, on the sample exam (see TakingExamJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class SessionsJobsTest {

	@Before
	public void emptyDatabase() {
		// Tests count stored sessions, so sessions left by an earlier test would shift expected
		// counts such as 4 or 2.
		AppTestSupport.emptyDatabase();
	}

	@Test
	public void saveAndResumeFromTheExamsSavedSessions() throws Exception {
		QuestionActivity exam = startExam();
		check(shown(exam, 0), "C");
		menu(exam, R.id.markQuestion);
		exam.findViewById(R.id.nextQuestion).performClick();
		shown(exam, 1);
		// Saving from question 1 finishes the question screen, so the answer C and the mark on
		// question 0 must already be stored at this point.
		menu(exam, R.id.savePassage);
		assertTrue(exam.isFinishing());

		ExamModesActivity modes = openExam();
		// The first saved-session row is the session just saved; yes() confirms the resume dialog.
		clickRow(list(modes, R.id.examModes), UncompletedSessionsAdapter.DataWrapper.class, 0);
		yes();
		QuestionActivity resumed = next(modes, QuestionActivity.class);

		assertEquals(1, resumed.getCurrentQuestionIndex());
		// The same offset at index 1 shows the resumed session keeps the question order of the
		// saved one.
		assertEquals(exam.getQuestionOffset(1), resumed.getQuestionOffset(1));
		resumed.findViewById(R.id.previousQuestion).performClick();
		shown(resumed, 0);
		assertEquals("C", ((SingleChoiceQuestion) resumed.getCachedQuestion(0)).getCheckedAnswersLetters());
		assertTrue(resumed.getCachedQuestion(0).isMarked());
	}

	@Test
	public void resumeFromTheSavedSessionsScreen() throws Exception {
		// Run i presses Next i times before saving, so the four sessions stop at questions 0, 1, 2
		// and 3.
		for (int i = 0; i < 4; i++) {
			QuestionActivity exam = startExam();
			shown(exam, 0);
			for (int j = 0; j < i; j++) {
				exam.findViewById(R.id.nextQuestion).performClick();
			}
			menu(exam, R.id.savePassage);
		}
		ExamModesActivity modes = openExam();
		// With four saved sessions, the fourth saved-session row of the exam's screen is expected
		// to open the full list rather than resume a session.
		clickRow(list(modes, R.id.examModes), UncompletedSessionsAdapter.DataWrapper.class, 3);
		UncompletedSessionsActivity saved = next(modes, UncompletedSessionsActivity.class);
		ListView rows = list(saved, R.id.uncompletedPassages);
		assertEquals(4, rows.getAdapter().getCount());

		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		yes();
		QuestionActivity resumed = next(saved, QuestionActivity.class);
		// Row 0 of the full list resumes at question 3, the session saved last, so that list shows
		// the newest session first.
		assertEquals(3, resumed.getCurrentQuestionIndex());
	}

	@Test
	public void cancelDeletesTheSessionAndItsAnswers() throws Exception {
		QuestionActivity exam = startExam();
		check(shown(exam, 0), "A");
		menu(exam, R.id.savePassage);
		ExamModesActivity modes = openExam();
		clickRow(list(modes, R.id.examModes), UncompletedSessionsAdapter.DataWrapper.class, 0);
		yes();
		QuestionActivity resumed = next(modes, QuestionActivity.class);
		// The session is read before cancelling so its answer rows can still be looked up
		// afterwards.
		ExamSession session = ExamSession.getUncompletedSessions(resumed, resumed.getExam()).get(0);

		menu(resumed, R.id.cancelExam);
		yes();

		assertTrue(resumed.isFinishing());
		// Not only the uncompleted list but the whole session list is empty: the cancelled session
		// is deleted rather than kept as finished.
		assertTrue(ExamSession.getSessions(resumed, resumed.getExam()).isEmpty());
		// The answer A stored for question 0 of that session is gone too.
		assertNull(ExamSessionQuestion.findByQuestionOffset(resumed, session, exam.getQuestionOffset(0)));
	}

	@Test
	public void historyOpensTheReviewAndTheScoreReport() throws Exception {
		for (int i = 0; i < 4; i++) {
			// Each run gets 1 of 5 questions right, hence the 20% checked below.
			finishExam();
		}
		ExamModesActivity modes = openExam();
		// The first finished-session row goes straight to that session's review, not to the
		// history list.
		clickRow(list(modes, R.id.examModes), CompletedSessionsAdapter.DataWrapper.class, 0);
		ResultsModeReviewActivity review = next(modes, ResultsModeReviewActivity.class);
		menu(review, R.id.showScoreReport);
		assertEquals("Your score: 20%", text(next(review, ExamResultsActivity.class), R.id.userScore));

		// As with saved sessions, the fourth finished-session row opens the full history list.
		clickRow(list(modes, R.id.examModes), CompletedSessionsAdapter.DataWrapper.class, 3);
		CompletedSessionsActivity history = next(modes, CompletedSessionsActivity.class);
		ListView rows = list(history, R.id.completedPassages);
		assertEquals(4, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 0);
		// The review lists one row per question of the variant: 5.
		assertEquals(5, list(next(history, ResultsModeReviewActivity.class), R.id.review).getAdapter().getCount());
	}

	@Test
	public void deleteOneSessionFromTheExamAndSeveralFromTheSessionsScreen() throws Exception {
		for (int i = 0; i < 5; i++) {
			menu(startExam(), R.id.savePassage);
		}
		ExamModesActivity modes = openExam();
		ListView list = list(modes, R.id.examModes);
		// Runs the pending layout so the list has child views; shownRow reads children and finds
		// none before layout.
		ShadowLooper.idleMainLooper();
		// a long press on a row with no long-click listener asks the list for a context menu; the
		// screen builds none but shows its delete dialog instead
		list.showContextMenuForChild(shownRow(list, UncompletedSessionsAdapter.DataWrapper.class));
		// Confirms the delete dialog: 5 saved sessions become 4.
		yes();
		assertEquals(4, ExamSession.getUncompletedSessions(modes, exam(modes)).size());

		clickRow(list, UncompletedSessionsAdapter.DataWrapper.class, 3);
		UncompletedSessionsActivity saved = next(modes, UncompletedSessionsActivity.class);
		ListView rows = list(saved, R.id.uncompletedPassages);
		ShadowLooper.idleMainLooper();
		// A long press on row 0 starts the selection mode with that row selected; the click on row
		// 2 adds a second row.
		assertTrue(rows.getChildAt(0).performLongClick());
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		contextAction(saved, R.id.delete);
		yes();
		// Two of the four sessions are deleted, leaving 2 both in the database and in the
		// refreshed list.
		assertEquals(2, ExamSession.getUncompletedSessions(modes, exam(modes)).size());
		assertEquals(2, rows.getAdapter().getCount());
		// After deleting, nothing stays selected and the list leaves choice mode.
		assertEquals(0, rows.getCheckedItemCount());
		assertEquals(ListView.CHOICE_MODE_NONE, rows.getChoiceMode());
	}

	@Test
	public void sessionsAreSavedWhenTheManifestGivesNoDatabaseVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Removes the database version entry from the application meta-data before the first
		// session is saved.
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.remove("SQLITE_ORM_DB_VERSION");
		menu(startExam(), R.id.savePassage);
		ExamModesActivity modes = openExam();
		// Saving still stores the session without that entry.
		assertEquals(1, ExamSession.getUncompletedSessions(modes, exam(modes)).size());
	}

	// --- helpers ---

	private static Exam exam(ExamModesActivity modes) {
		// Looks up the sample exam's database row by the app's own checksum of the file in the
		// test library; the session queries take that row.
		return Exam.findByChecksum(modes, FileSystemUtil.getFileCustomCrc(new File(AppTestSupport.library(), "SampleExam.vce")));
	}

	/** The first row on screen whose tag has the given type. */
	private static View shownRow(ListView list, Class<?> tagType) {
		// Only laid-out children are searched, since a row built by the adapter is not attached to
		// the list and the list could not find its position for a context menu.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (tagType.isInstance(list.getChildAt(i).getTag())) {
				return list.getChildAt(i);
			}
		}
		// Fails the test when no shown row carries such a tag, for example when the list has not
		// been laid out yet.
		throw new AssertionError("no row " + tagType.getSimpleName());
	}

	/** Picks an item of the selection mode's action bar. */
	private static void contextAction(Activity activity, int id) {
		// Lets the selection mode build and show its action bar before it is searched.
		ShadowLooper.idleMainLooper();
		ActionMenuView menuView = actionMenuView(activity.getWindow().getDecorView(), id);
		// The item must be found in a shown action bar and be enabled; a disabled item would do
		// nothing when pressed.
		assertTrue("no action " + id, menuView != null && menuView.getMenu().findItem(id).isEnabled());
		assertTrue(menuView.getMenu().performIdentifierAction(id, 0));
		// Runs the work the action posts, such as the confirmation dialog that yes() then answers.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search from the given view for the first shown ActionMenuView whose menu holds
	 * the item; hidden bars are skipped even when they carry the same id.
	 */
	private static ActionMenuView actionMenuView(View view, int id) {
		if (view instanceof ActionMenuView && view.isShown() && ((ActionMenuView) view).getMenu().findItem(id) != null) {
			return (ActionMenuView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ActionMenuView found = actionMenuView(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no branch below this view holds a shown bar with the item.
		return null;
	}
}
