/*
 * Robolectric tests that take variant "Practice test A" of the sample exam through the app's
 * screens, plus the helpers that both this class and SessionsJobsTest drive the app with. The
 * helpers walk library, exam screen, variant, description and first question, find a question's
 * page in the question ViewPager by its question offset, play the WebView's page-finished
 * callbacks and the page script's console messages, and run the main looper after each step so
 * posted work is done before the next assertion. Order matters: a question's page must be shown
 * before messages are sent to it, and a dialog must be posted before yes() presses its button. The
 * tests cover answering, marking, showing answers, review filters, the score report, review after
 * finishing, volume-key paging, background page reading and shuffled answers kept across saved
 * sessions.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import static com.bradebex.vcemobileandroid.lite.AppTestSupport.next;
import static com.bradebex.vcemobileandroid.lite.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.bradebex.vcemobileandroid.examparser.question.FillInTheBlankQuestion;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.AppTestSupport;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ExamModesAdapter;
import com.bradebex.vcemobileandroid.lite.adapter.listview.UncompletedSessionsAdapter;
import com.bradebex.vcemobileandroid.lite.util.preference.PreferenceOption;
import com.bradebex.vcemobileandroid.lite.util.preference.Preferences;
import com.bradebex.vcemobileandroid.lite.webserver.WebServer;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.CustomWebViewClient;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;

/**
 * Taking an exam on the sample exam: variant "Practice test A" holds a single choice (answer A), a
 * multiple choice (B and D), a fill in the blank (H2O), a hot area and a point and shoot question.
 */
@RunWith(RobolectricTestRunner.class)
public class TakingExamJobsTest {

	@Before
	public void emptyDatabase() {
		// Each test starts with no saved or finished sessions, so session lists and scores depend
		// only on that test.
		AppTestSupport.emptyDatabase();
	}

	@Test
	public void answerQuestionsMoveMarkAndShowAnswer() throws Exception {
		QuestionActivity exam = startExam();

		// A is the correct answer of the single choice question.
		check(shown(exam, 0), "A");
		exam.findViewById(R.id.nextQuestion).performClick();
		HtmlView multi = shown(exam, 1);
		check(multi, "B");
		check(multi, "D");
		exam.findViewById(R.id.nextQuestion).performClick();
		shown(exam, 2);
		EditText answerField = answerField(exam, 2);
		assertEquals(View.VISIBLE, answerField.getVisibility());
		// Typed in lower case and still expected to count as correct against H2O, as asserted
		// below.
		answerField.setText("h2o");
		menu(exam, R.id.markQuestion);
		menu(exam, R.id.showAnswer);
		// Going back one page from question 2 leaves index 1.
		exam.findViewById(R.id.previousQuestion).performClick();

		assertEquals(1, exam.getCurrentQuestionIndex());
		assertEquals("A", ((SingleChoiceQuestion) exam.getCachedQuestion(0)).getCheckedAnswersLetters());
		// Questions 0, 1 and 2 are all corrected because each got its right answer: A, then B and
		// D, then h2o.
		assertTrue(exam.getCachedQuestion(0).isCorrected());
		assertTrue(exam.getCachedQuestion(1).isCorrected());
		assertEquals("h2o", ((FillInTheBlankQuestion) exam.getCachedQuestion(2)).getUserAnswer());
		assertTrue(exam.getCachedQuestion(2).isCorrected());
		assertTrue(exam.getCachedQuestion(2).isMarked());
		// Only question 2, where Show answer was picked, shows its correct answer.
		assertTrue(exam.isCorrectAnswerVisible(2));
		assertFalse(exam.isCorrectAnswerVisible(1));
	}

	@Test
	public void reviewDuringTheExamJumpsAndFilters() throws Exception {
		QuestionActivity exam = startExam();
		check(shown(exam, 0), "A");
		menu(exam, R.id.markQuestion);
		exam.findViewById(R.id.nextQuestion).performClick();
		shown(exam, 1);
		menu(exam, R.id.markQuestion);

		// Review all lists the 5 questions; clicking row 3 finishes the review with a result.
		menu(exam, R.id.reviewAll);
		ExamModeReviewActivity review = next(exam, ExamModeReviewActivity.class);
		ListView rows = list(review, R.id.review);
		assertEquals(5, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 0);
		assertTrue(review.isFinishing());
		// Robolectric does not hand a finished activity's result back by itself, so the review's
		// result code and intent are passed to the exam screen here.
		shadowOf(exam).receiveResult(review.getIntent(), shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
		assertEquals(3, exam.getCurrentQuestionIndex());
		shown(exam, 3);

		// Review marked opens a second question screen with only the marked questions 0 and 1; its
		// index 1 is the exam's question 1.
		menu(exam, R.id.reviewMarked);
		QuestionActivity marked = next(exam, QuestionActivity.class);
		assertEquals(2, marked.getQuestionCount());
		assertEquals(exam.getQuestionOffset(1), marked.getQuestionOffset(1));

		menu(marked, R.id.reviewIncompleted);
		// Opened from the marked screen, the incomplete filter still works over all 5 questions,
		// and its first one is the exam's question 1, the multiple choice left unanswered.
		QuestionActivity incomplete = next(marked, QuestionActivity.class);
		// the single and the hot area question count as complete, the others are not
		assertEquals(3, incomplete.getQuestionCount());
		assertEquals(exam.getQuestionOffset(1), incomplete.getQuestionOffset(0));
	}

	@Test
	public void finishShowsTheScoreReportAndEachSection() throws Exception {
		// Only question 0 is answered, so 1 of 5 right gives 20%, below the 70% passing score.
		ExamResultsActivity results = finishExam();

		assertEquals(results.getString(R.string.examResult_examFailed), text(results, R.id.result));
		assertEquals("Passing score: 70%", text(results, R.id.passingScore));
		assertEquals("Your score: 20%", text(results, R.id.userScore));
		ListView sections = list(results, R.id.sectionsReview);
		View fundamentals = row(sections, "Fundamentals");
		// Fundamentals holds 3 questions (its review lists 3) and only one is right: 1 of 3 shows
		// as 33%.
		assertEquals("Correct: 33%", ((TextView) fundamentals.findViewById(R.id.correctAnswers)).getText().toString());
		assertTrue(row(sections, "Diagrams") != null);

		// Position 0 is passed, so Fundamentals is expected as the first section row.
		sections.performItemClick(fundamentals, 0, 0);
		SectionReviewActivity section = next(results, SectionReviewActivity.class);
		assertEquals(3, list(section, R.id.review).getAdapter().getCount());
	}

	@Test
	public void reviewAfterTheExamAndRetakeTheWrongOnes() throws Exception {
		ExamResultsActivity results = finishExam();
		results.findViewById(R.id.showReview).performClick();
		ResultsModeReviewActivity review = next(results, ResultsModeReviewActivity.class);
		ListView rows = list(review, R.id.review);
		assertEquals(5, rows.getAdapter().getCount());

		// Row 1 opens the single-question review at the same index.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		QuestionReviewActivity question = next(review, QuestionReviewActivity.class);
		assertEquals(1, question.getCurrentQuestionIndex());

		Button retake = (Button) review.findViewById(R.id.takeIncorrectQuestions);
		// 4 is the 5 questions minus the one answered right.
		assertEquals("Retake incorrect questions (4)", retake.getText().toString());
		retake.performClick();
		QuestionActivity again = next(review, QuestionActivity.class);
		assertEquals(4, again.getQuestionCount());
		// Question 0 was right and is left out, so the retake starts with question 1.
		assertEquals(question.getQuestionOffset(1), again.getQuestionOffset(0));
		// Starting the retake also finishes the score report screen.
		assertTrue(results.isFinishing());
	}

	@Test
	public void leavingACategoryKeepsTheWebServerForQuestionPages() throws Exception {
		ExamFilesActivity library = AppTestSupport.launch();
		// An empty folder in the library shows up as a category row once the list is refreshed.
		File category = new File(AppTestSupport.library(), "Networking");
		assertTrue(category.mkdir());
		library.updateExamFileList();
		AppTestSupport.clickItem(list(library, R.id.examFiles), category);
		// Robolectric only records the started intent, so the category screen is built from it and
		// set up by hand.
		ActivityController<ExamFilesActivity> opened = Robolectric.buildActivity(ExamFilesActivity.class,
				shadowOf(library).getNextStartedActivity()).setup();
		opened.get().onBackPressed();
		// The category screen is left with Back and destroyed before an exam is opened from the
		// first library screen.
		opened.pause().stop().destroy();

		// The first question's page is loaded from the local web server, so its URL must use the
		// port the server still reports after the category screen is gone.
		String url = shadowOf(page(startExam(openExam(library)), 0)).getLastLoadedUrl();
		assertTrue(WebServer.getPort() > 0);
		assertTrue(url, url.startsWith("http://localhost:" + WebServer.getPort() + "/"));
	}

	@Test
	public void volumeKeysOfferTheirNavigationOnceThenPage() throws Exception {
		QuestionActivity exam = startExam();
		shown(exam, 0);
		// The first volume-up press shows a suggestion dialog and does not page.
		exam.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		ShadowLooper.idleMainLooper();
		AlertDialog suggestion = ShadowAlertDialog.getLatestAlertDialog();
		exam.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		ShadowLooper.idleMainLooper();
		// A second press while that dialog is up shows no new dialog and still does not page.
		assertTrue(suggestion == ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, exam.getCurrentQuestionIndex());

		yes();
		// After accepting, volume up pages forward to question 1 and volume down back to question
		// 0.
		exam.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, exam.getCurrentQuestionIndex());
		exam.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, exam.getCurrentQuestionIndex());
	}

	@Test
	public void pagingLeavesNoThreadBehindAndMarkWaitsForThePage() throws Exception {
		QuestionActivity exam = startExam();
		shown(exam, 0);
		// Threads alive before paging; any new pool thread found later was started by the paging
		// below.
		final java.util.Set<Thread> before = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
		synchronized (exam.getAssets()) { // holds the reader of page 2 while it copies its page files
			exam.findViewById(R.id.nextQuestion).performClick();
			exam.findViewById(R.id.nextQuestion).performClick();
			// Marking is asked for while page 2 is still unread.
			menu(exam, R.id.markQuestion);
		}
		shown(exam, 2);
		// Once page 2 is shown, a mark press on it leaves question 2 marked.
		menu(exam, R.id.markQuestion);
		assertTrue(exam.getCachedQuestion(2).isMarked());
		// Polls until every new thread with the pool- prefix that the default thread factory of
		// Executors gives has ended, so reading pages leaves no worker running.
		waitFor(() -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void learningModeBlocksSwipesAndNextFirstRevealsTheAnswer() throws Exception {
		ExamModesActivity modes = openExam();
		// Learning mode is chosen on the exam's screen before the variant is started.
		menu(modes, R.id.learningMode);
		QuestionActivity exam = startExam(modes);
		shown(exam, 0);
		MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		// A touch on the pager is not consumed, so swiping cannot change the question.
		assertFalse(exam.findViewById(R.id.questionsViewPager).onTouchEvent(swipe));

		assertTrue(exam.findViewById(R.id.nextQuestion).isShown());
		// In learning mode the first Next on a question reveals its answer and stays on it.
		exam.findViewById(R.id.nextQuestion).performClick();
		assertEquals(0, exam.getCurrentQuestionIndex());
		assertTrue(exam.isCorrectAnswerVisible(0));
		synchronized (exam.getAssets()) { // holds the reader of page 2
			// Presses go: reveal 0, move to 1, reveal 1, move to 2, and the fifth finds page 2
			// still unread.
			exam.findViewById(R.id.nextQuestion).performClick();
			assertEquals(1, exam.getCurrentQuestionIndex());
			exam.findViewById(R.id.nextQuestion).performClick();
			exam.findViewById(R.id.nextQuestion).performClick();
			exam.findViewById(R.id.nextQuestion).performClick(); // page 2 is not read yet
		}
		// The press made while page 2 was unread neither moved on nor revealed its answer.
		assertEquals(2, exam.getCurrentQuestionIndex());
		assertFalse(exam.isCorrectAnswerVisible(2));
	}

	@Test
	public void shuffledAnswersKeepTheirOrderInASavedSession() throws Exception {
		// Shuffling is turned on in the app's preferences before the exam starts.
		Preferences.getInstance().setBoolPreference(RuntimeEnvironment.getApplication(), PreferenceOption.ShuffleAnswers, true);
		QuestionActivity exam = startExam();
		HtmlView page = shown(exam, 0);
		// The shuffled order as letters, one per answer; its i-th letter is the answer placed at
		// position A+i.
		String order = ((SingleChoiceQuestion) page.getQuestion()).getShuffledAnswersOrder();
		// The page was told to shuffle: its load ends by calling the shuffle callback.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("callOnAnswersShuffledCallback();"));
		// Reports each answer's new position as the page script would: the first letter of order
		// goes to A, the second to B, and so on.
		for (int i = 0; i < order.length(); i++) {
			send(page, "changeAnswerPositionLetter", new JSONObject().put("answerLetter", order.substring(i, i + 1))
					.put("newPositionLetter", String.valueOf((char) ('A' + i))));
		}
		// Tells the fragment the shuffled page is ready.
		send(page, "onAnswersShuffled", new JSONObject());
		check(page, "A");
		exam.findViewById(R.id.nextQuestion).performClick();
		menu(exam, R.id.savePassage);

		// Turned off again, so the resume shows that the session keeps its own shuffled order
		// rather than following the current preference.
		Preferences.getInstance().setBoolPreference(RuntimeEnvironment.getApplication(), PreferenceOption.ShuffleAnswers, false);
		ExamModesActivity modes = openExam();
		clickRow(list(modes, R.id.examModes), UncompletedSessionsAdapter.DataWrapper.class, 0);
		yes();
		QuestionActivity resumed = next(modes, QuestionActivity.class);
		resumed.findViewById(R.id.previousQuestion).performClick();
		HtmlView again = shown(resumed, 0);
		// The same order and the checked A come back from the saved session.
		assertEquals(order, ((SingleChoiceQuestion) again.getQuestion()).getShuffledAnswersOrder());
		assertTrue(shadowOf(again).getLastLoadedUrl().endsWith("callOnAnswersShuffledCallback();"));
		assertEquals("A", ((SingleChoiceQuestion) again.getQuestion()).getCheckedAnswersLetters());

		// Saved again with the option now off, the session still resumes shuffled.
		menu(resumed, R.id.savePassage);
		modes = openExam();
		clickRow(list(modes, R.id.examModes), UncompletedSessionsAdapter.DataWrapper.class, 0);
		yes();
		HtmlView third = shown(next(modes, QuestionActivity.class), 0);
		assertTrue(shadowOf(third).getLastLoadedUrl().endsWith("callOnAnswersShuffledCallback();"));
	}

	// --- helpers ---

	/** Answers the first question correctly and finishes the exam: 1 of 5 right. */
	static ExamResultsActivity finishExam() throws Exception {
		QuestionActivity exam = startExam();
		check(shown(exam, 0), "A");
		// Finish asks for confirmation, which yes() accepts; the question screen then finishes and
		// the score report starts.
		menu(exam, R.id.finishExam);
		yes();
		assertTrue(exam.isFinishing());
		return next(exam, ExamResultsActivity.class);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list row (as the adapter builds it) that shows the text. */
	private static View row(ListView list, String text) {
		// Each row is built by the adapter rather than taken from the screen, so rows out of view
		// are found too; a text view matches when its text contains the given text, ignoring case.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ArrayList<View> found = new ArrayList<View>();
			row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}



	/** Library → SampleExam.vce → the exam's screen, loaded. */
	static ExamModesActivity openExam() throws Exception {
		return openExam(AppTestSupport.launch());
	}

	static ExamModesActivity openExam(ExamFilesActivity library) throws Exception {
		// Opens the sample exam from the library list.
		AppTestSupport.clickItem(list(library, R.id.examFiles), new File(AppTestSupport.library(), "SampleExam.vce"));
		final ExamModesActivity modes = next(library, ExamModesActivity.class);
		// The exam's screen sets its list adapter only after loading the exam, so this waits for
		// it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(modes, R.id.examModes).getAdapter() != null;
			}
		});
		return modes;
	}

	/** ... → Exams → Practice test A → description → Start: the first question. */
	static QuestionActivity startExam() throws Exception {
		return startExam(openExam());
	}

	static QuestionActivity startExam(ExamModesActivity modes) throws Exception {
		// The first exam-mode row, the Exams entry; saved and finished session rows carry other
		// tag types and are skipped.
		clickRow(list(modes, R.id.examModes), ExamModesAdapter.DataWrapper.class, 0);
		ExamVariantsActivity variants = next(modes, ExamVariantsActivity.class);
		ListView variantList = list(variants, R.id.examVariants);
		// Variant 0 is Practice test A.
		variantList.performItemClick(variantList.getAdapter().getView(0, null, variantList), 0, 0);
		ExamDescriptionActivity description = next(variants, ExamDescriptionActivity.class);
		description.findViewById(R.id.startExam).performClick();
		return next(description, QuestionActivity.class);
	}

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Clicks the n-th row of the list whose view carries a tag of the given type. */
	static void clickRow(ListView list, Class<?> tagType, int n) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows come from the adapter, so rows not on screen can be clicked too; each call
			// builds a fresh view.
			View row = adapter.getView(i, null, list);
			// n counts down over matching rows only and is compared before the decrement: n = 3
			// clicks the fourth row with such a tag, whatever rows lie between.
			if (tagType.isInstance(row.getTag()) && n-- == 0) {
				// The adapter's item id goes with the click, as a real tap would report it.
				list.performItemClick(row, i, adapter.getItemId(i));
				// Runs the click's posted work, such as starting a screen or showing a dialog.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row " + tagType.getSimpleName());
	}

	static void menu(VceMobileActivity activity, int id) {
		// Calls the activity's handler directly with a fake menu item of that id, wrapped in
		// ActionBarSherlock's MenuItemWrapper, as if it were picked from the options menu; the
		// looper then runs what it posts.
		activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
		ShadowLooper.idleMainLooper();
	}

	/** Answers Yes in the dialog shown last. */
	static void yes() {
		// Idles first so a dialog posted by the previous step exists; otherwise an older dialog
		// would be the latest and get pressed.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button's click posts.
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the question at the pager index is read and put in its page. */
	static HtmlView page(final QuestionActivity activity, final int index) throws Exception {
		// A one-element array lets the polling Callable hand its find back.
		final HtmlView[] page = new HtmlView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Cleared on each poll so only a page found in this pass counts.
				page[0] = null;
				ViewPager pager = (ViewPager) activity.findViewById(R.id.questionsViewPager);
				for (int i = 0; i < pager.getChildCount(); i++) {
					HtmlView view = (HtmlView) pager.getChildAt(i).findViewById(R.id.questionContent);
					// Pages are matched by the offset of the question they hold, not by child
					// position, since the pager keeps neighbouring pages as children too.
					if (view.getQuestion() != null && view.getQuestion().getQuestionOffset() == activity.getQuestionOffset(index)) {
						page[0] = view;
					}
				}
				return page[0] != null;
			}
		});
		return page[0];
	}

	/**
	 * The page of the question at the pager index, loaded as the WebView would finish it: first
	 * the blank page shown while loading, then the question.
	 */
	static HtmlView shown(QuestionActivity activity, int index) throws Exception {
		HtmlView page = page(activity, index);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// When the page's client is not yet a CustomWebViewClient, the blank loading page's finish
		// is played first.
		if (!(client instanceof CustomWebViewClient)) {
			client.onPageFinished(page, "data:");
		}
		// The client is fetched again, so whichever client the page has after that first callback
		// gets the question page's finish.
		shadowOf(page).getWebViewClient().onPageFinished(page, "question.html");
		// Runs what the finished page posts before the page is used.
		ShadowLooper.idleMainLooper();
		return page;
	}

	/**
	 * Matched by question offset like page(), but without waiting, so the page must already be in
	 * the pager.
	 */
	private static EditText answerField(QuestionActivity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.questionsViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			HtmlView view = (HtmlView) pager.getChildAt(i).findViewById(R.id.questionContent);
			if (view.getQuestion() != null && view.getQuestion().getQuestionOffset() == activity.getQuestionOffset(index)) {
				return (EditText) pager.getChildAt(i).findViewById(R.id.userAnswer);
			}
		}
		throw new AssertionError("no page for " + index);
	}

	/** The page reports a click on an answer. */
	static void check(HtmlView page, String letter) throws Exception {
		// Only ever reports checked as true; unchecking is not sent by this helper.
		send(page, "onAnswerCheckedChanged", new JSONObject().put("answerLetter", letter).put("checked", true));
	}

	/** Sends a page message the way the page script does (console text holding JSON). */
	private static void send(HtmlView view, String method, JSONObject params) throws Exception {
		// The message holds method and params, such as method onAnswerCheckedChanged with params
		// answerLetter A and checked true for check(page, "A").
		String json = new JSONObject().put("method", method).put("params", params).toString();
		shadowOf(view).getWebChromeClient().onConsoleMessage(new ConsoleMessage(json, "", 0, ConsoleMessage.MessageLevel.LOG));
		// Runs the handling the message posts.
		ShadowLooper.idleMainLooper();
	}
}
