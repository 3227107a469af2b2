/*
 * Drives the app through Robolectric from the library list to the exam mode screen, and on to each
 * screen that starts questions. It checks which questions reach the question screen by comparing
 * the "question_offsets" extra with the byte offsets found in the exam text. Exams are either the
 * bundled sample or small texts that write() puts into the library folder. open() taps the file
 * and waits for the modes, AppTestSupport.next() follows each started screen, and description()
 * and questions() read the final intent. For the incorrectly answered mode, saved sessions are
 * stored through the database classes before the exam is opened.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.AppTestSupport;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.database.ExamSessionQuestion;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableIntegerList;
import com.bradebex.vcemobileandroid.lite.util.preference.PreferenceOption;
import com.bradebex.vcemobileandroid.lite.util.preference.Preferences;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.valrivio.library.widgets.NumberPicker;

/** Opening an exam and every way to start it, from the launcher on the sample exam and on written exams. */
@RunWith(RobolectricTestRunner.class)
public class ExamModesJobsTest {

	/**
	 * open() taps the library file of this name, and sampleOffsets() reads the asset of the same
	 * name to get the expected offsets.
	 */
	private static final String SAMPLE = "SampleExam.vce";

	/** Two variants, two sections, no description; question i's stem is "Qi", answer A is correct. */
	private static final String PLAIN = "EXAMTEXT 1 3\npassing 700\nvariant First\nvariant Second\n"
			+ "section 1 Alpha\nsection 2 Beta\n"
			+ question(1, "0 1") + question(2, "0 2") + question(3, "1 1") + question(4, "1 -1") + "end-of-exam\n";

	/**
	 * Each call yields one block of five lines: a header with the given variant and section
	 * numbers, the stem "Qn", answers A then B, and "end".
	 */
	private static String question(int n, String variantAndSection) {
		return "question single " + variantAndSection + "\nstem <p>Q" + n + "</p>\nanswer 1 A\nanswer 0 B\nend\n";
	}

	// Job 1: the mode chooser with the lite notice, saved sessions, the ways to take it, history; learning mode from its menu.
	@Test
	public void openingTheSampleListsModesAndTogglesLearningMode() throws Exception {
		// Each entry is the first non-empty text of a row view, so notices, headings and mode
		// titles share one list. The notice's 10 of 13 matches the count of sampleLiteOffsets().
		ExamModesActivity modes = open(SAMPLE);
		assertEquals(Arrays.asList("The lite version shows 10 of the 13 questions in this exam.", "Saved sessions", "No saved sessions",
				"Take exam", "Whole exam", "By sections", "Range of questions", "Random questions", "History", "No completed sessions"),
				rows(modes));

		// Learning mode is switched on from the menu before a mode is chosen, so the flag has to
		// travel through the range screen and the description into the question screen's intent.
		modes.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.learningMode)));
		clickMode(modes, R.string.examModes_rangeMode);
		QuestionsRangeActivity range = AppTestSupport.next(modes, QuestionsRangeActivity.class);
		// Start is pressed without typing, so the pickers keep their default range, which the
		// assertion expects to be every question the lite version keeps.
		range.findViewById(R.id.startExam).performClick();
		Intent started = description(range);
		assertTrue(started.getBooleanExtra("is_learning_mode_enabled", false));
		assertEquals(sampleLiteOffsets(), offsets(started));
	}

	// Job 2: a variant starts the question screen on that variant's questions.
	@Test
	public void variantStartsQuestionsOfThatVariant() throws Exception {
		// PLAIN gives Q1 and Q2 variant 0, and Q3 and Q4 variant 1. PLAIN has no description, so a
		// variant starts the question screen directly.
		ExamModesActivity modes = open("plain.vce", PLAIN);
		clickMode(modes, R.string.examModes_examsMode);
		ExamVariantsActivity variants = AppTestSupport.next(modes, ExamVariantsActivity.class);
		ListView list = (ListView) variants.findViewById(R.id.examVariants);
		// Item 1 is the second variant, so the expected offsets are positions 2 and 3 of
		// offsetsIn(PLAIN): Q3 and Q4.
		AppTestSupport.clickItem(list, list.getAdapter().getItem(1));

		Intent started = questions(variants);
		assertEquals(offsetsIn(PLAIN).subList(2, 4), offsets(started));
		// With a default of true, the assertion fails both when the extra is absent and when it is
		// set.
		assertFalse(started.getBooleanExtra("is_learning_mode_enabled", true));
	}

	// Job 3: checked sections' questions; the button counts them.
	@Test
	public void sectionsStartTheirQuestionsAndTheButtonCountsThem() throws Exception {
		ExamModesActivity modes = open("plain.vce", PLAIN);
		clickMode(modes, R.string.examModes_sectionsMode);
		ExamSectionsActivity sections = AppTestSupport.next(modes, ExamSectionsActivity.class);
		ListView list = (ListView) sections.findViewById(R.id.examSections);
		Button start = (Button) sections.findViewById(R.id.startExam);
		// There is one row per section line of PLAIN, and the count starts at 0 because nothing is
		// checked.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Start exam (0 questions)", start.getText().toString());

		// With nothing checked, start must show the notice and start no activity.
		start.performClick();
		assertEquals("Select at least one section.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sections).getNextStartedActivity());

		// Checking the first section keeps Q1 and Q3, whose headers carry section 1. The button
		// then reads 2, and the offsets are positions 0 and 2.
		AppTestSupport.clickItem(list, list.getAdapter().getItem(0));
		assertEquals("Start exam (2 questions)", start.getText().toString());
		start.performClick();
		List<Integer> all = offsetsIn(PLAIN);
		assertEquals(Arrays.asList(all.get(0), all.get(2)), offsets(questions(sections)));
	}

	// Job 4: a range of questions; From after To gives the notice.
	@Test
	public void rangeStartsThoseQuestionsAndRefusesAWrongRange() throws Exception {
		ExamModesActivity modes = open("plain.vce", PLAIN);
		clickMode(modes, R.string.examModes_rangeMode);
		QuestionsRangeActivity range = AppTestSupport.next(modes, QuestionsRangeActivity.class);
		// The pickers hold question numbers counted from 1. type() sets their text field, and
		// start is expected to read that text.
		NumberPicker from = (NumberPicker) range.findViewById(R.id.questionsRangeFrom);
		NumberPicker to = (NumberPicker) range.findViewById(R.id.questionsRangeTo);

		// From 3 with To 2 is refused, with a toast and no started activity.
		type(from, "3");
		type(to, "2");
		range.findViewById(R.id.startExam).performClick();
		assertEquals("The first question must not be after the last one.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(range).getNextStartedActivity());

		// The range 2 to 3, counted from 1, is positions 1 and 2 counted from 0, hence subList(1,
		// 3): Q2 and Q3.
		type(from, "2");
		type(to, "3");
		range.findViewById(R.id.startExam).performClick();
		assertEquals(offsetsIn(PLAIN).subList(1, 3), offsets(questions(range)));
	}

	// Job 5: N random questions.
	@Test
	public void randomStartsTheChosenNumberOfDistinctQuestions() throws Exception {
		ExamModesActivity modes = open("plain.vce", PLAIN);
		clickMode(modes, R.string.examModes_randomMode);
		RandomQuestionsActivity random = AppTestSupport.next(modes, RandomQuestionsActivity.class);
		NumberPicker count = (NumberPicker) random.findViewById(R.id.randomQuestionCount);
		// The count starts at all four questions of PLAIN.
		assertEquals(4, count.getCurrent());

		// One decrement leaves 3. The pick is random, so only distinctness (a set of size 3) and
		// membership in PLAIN are checked.
		count.findViewById(R.id.numberpickerbutton_decrement).performClick();
		random.findViewById(R.id.startExam).performClick();
		List<Integer> started = offsets(questions(random));
		assertEquals(3, new HashSet<Integer>(started).size());
		assertTrue(offsetsIn(PLAIN).containsAll(started));
	}

	// Job 6: offered once a completed session exists; starts on the questions answered incorrectly often enough.
	@Test
	public void incorrectlyAnsweredModeRetakesWrongQuestions() throws Exception {
		// The file is written but not yet opened, because the mode screen must find the sessions
		// in the database when it builds its rows.
		File file = write("plain.vce", PLAIN);
		List<Integer> all = offsetsIn(PLAIN);
		// Sessions saved as QuestionActivity saves them (null: never answered, no row). Finished: Q1 right, Q2 unanswered;
		// Q2 wrong. Saved but not finished, so not counted: Q3 wrong.
		Context context = RuntimeEnvironment.getApplication();
		// The reader is preparsed here, and session() then uses it to read each question at its
		// offset.
		ExamFileReader reader = new ExamFileReader(file);
		reader.preparse();
		// The sessions belong to the Exam row found by the file's checksum, which ties them to the
		// file written above.
		Exam exam = Exam.findOrCreateByChecksum(context, FileSystemUtil.getFileCustomCrc(file));
		session(context, reader, exam, true, all.subList(0, 2), "A", null);
		session(context, reader, exam, true, all.subList(1, 2), "B");
		session(context, reader, exam, false, all.subList(2, 3), "B");

		ExamModesActivity modes = open(file.getName());
		clickMode(modes, R.string.examModes_incorrectlyAnsweredMode);
		IncorrectlyAnsweredModeActivity incorrect = AppTestSupport.next(modes, IncorrectlyAnsweredModeActivity.class);
		// Only Q2 counts. Its wrong answer is in a finished session, Q1 was answered right, and
		// Q3's wrong answer is in the unfinished session.
		assertEquals("Questions: 1", ((TextView) incorrect.findViewById(R.id.questionCount)).getText().toString());
		NumberPicker times = (NumberPicker) incorrect.findViewById(R.id.incorrectRetryingCount);
		// Three taps on increment leave the picker at 2, which the next assertion pins down before
		// starting.
		for (int i = 0; i < 3; i++) {
			times.findViewById(R.id.numberpickerbutton_increment).performClick();
		}
		assertEquals(2, times.getCurrent());

		incorrect.findViewById(R.id.startExam).performClick();
		// At that setting, Q2 is the only question started.
		assertEquals(all.subList(1, 2), offsets(questions(incorrect)));
	}

	// Job 7: the description first, then start.
	@Test
	public void descriptionComesFirstThenStartsTheVariant() throws Exception {
		ExamModesActivity modes = open(SAMPLE);
		clickMode(modes, R.string.examModes_examsMode);
		ExamVariantsActivity variants = AppTestSupport.next(modes, ExamVariantsActivity.class);
		ListView list = (ListView) variants.findViewById(R.id.examVariants);
		// The sample lists three variants.
		assertEquals(3, list.getAdapter().getCount());
		// The sample has a description, so the questions arrive through description(). Item 1
		// yields positions 6 to 8 of all the sample's offsets.
		AppTestSupport.clickItem(list, list.getAdapter().getItem(1));

		assertEquals(sampleOffsets().subList(6, 9), offsets(description(variants)));
	}

	// A broken file gives the invalid-file notice and closes; a case-study type is refused in the library.
	@Test
	public void brokenFileClosesAndCaseStudyTypeIsRefused() throws Exception {
		// This text ends without the end-of-exam line that PLAIN has. open() still returns,
		// because its wait also accepts a finishing activity.
		ExamModesActivity modes = open("broken.vce", "EXAMTEXT 1 3\npassing 700\nvariant A\n" + question(1, "0 -1"));
		assertTrue(modes.isFinishing());
		assertEquals("Invalid exam file.", ShadowToast.getTextOfLatestToast());

		// This is PLAIN with only the header's second number changed. Tapping it in the library
		// must give the toast and start no screen.
		write("case.vce", PLAIN.replace("EXAMTEXT 1 3", "EXAMTEXT 1 2"));
		ExamFilesActivity library = AppTestSupport.launch();
		ListView files = (ListView) library.findViewById(R.id.examFiles);
		AppTestSupport.clickItem(files, new File(AppTestSupport.library(), "case.vce"));
		assertEquals("Unsupported exam file type.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(library).getNextStartedActivity());
	}

	// The shuffle-questions preference reorders the started questions.
	@Test
	public void shuffleQuestionsPreferenceReordersTheStartedQuestions() throws Exception {
		// The preference is set before opening, so it is in force when the range screen starts the
		// questions.
		Preferences.getInstance().setBoolPreference(RuntimeEnvironment.getApplication(), PreferenceOption.ShuffleQuestions, true);
		ExamModesActivity modes = open(SAMPLE);
		clickMode(modes, R.string.examModes_rangeMode);
		QuestionsRangeActivity range = AppTestSupport.next(modes, QuestionsRangeActivity.class);
		range.findViewById(R.id.startExam).performClick();

		List<Integer> started = offsets(description(range));
		List<Integer> inFile = sampleLiteOffsets();
		// The shuffled list holds the same questions as the lite list, but not in file order.
		assertNotEquals(inFile, started);
		assertEquals(new HashSet<Integer>(inFile), new HashSet<Integer>(started));
	}

	// --- shared setup ---

	private static File write(String name, String content) throws Exception {
		// mkdirs() creates the library folder if nothing has made it yet.
		File library = AppTestSupport.library();
		library.mkdirs();
		File file = new File(library, name);
		FileOutputStream out = new FileOutputStream(file);
		// The text is written as UTF-8, the same encoding offsetsIn() counts in, so expected
		// offsets match the file's bytes.
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static void type(NumberPicker picker, String value) {
		((EditText) picker.findViewById(R.id.timepicker_input)).setText(value);
	}

	private static ExamModesActivity open(String name, String content) throws Exception {
		return open(write(name, content).getName());
	}

	/** From the launcher: taps the file in the library and waits for the exam to load. */
	private static ExamModesActivity open(String name) throws Exception {
		// The library screen is launched anew for each open.
		ExamFilesActivity library = AppTestSupport.launch();
		AppTestSupport.clickItem((ListView) library.findViewById(R.id.examFiles), new File(AppTestSupport.library(), name));
		final ExamModesActivity modes = AppTestSupport.next(library, ExamModesActivity.class);
		final ListView list = (ListView) modes.findViewById(R.id.examModes);
		// The wait ends once the mode list has an adapter, or once the activity is finishing, as
		// it is for a broken file.
		AppTestSupport.waitFor(() -> list.getAdapter() != null || modes.isFinishing());
		return modes;
	}

	/**
	 * Rows come from getView(i, null, list), so all adapter rows are read, not only those the
	 * ListView has laid out.
	 */
	private static List<String> rows(ExamModesActivity modes) {
		ListView list = (ListView) modes.findViewById(R.id.examModes);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(firstText(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/**
	 * This is a depth-first search in child order. An empty TextView does not end it, and null
	 * means the view holds no text.
	 */
	private static String firstText(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = firstText(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/** Taps the mode row with the given title. */
	private static void clickMode(ExamModesActivity modes, int title) {
		ListView list = (ListView) modes.findViewById(R.id.examModes);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The row's first text is matched against the string resource, and the freshly built
			// row is the one clicked.
			if (modes.getString(title).equals(firstText(row))) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// This is reached when the mode is not listed, for example the incorrectly answered mode
		// with no completed session.
		throw new AssertionError("no mode " + modes.getString(title));
	}

	/** The question screen started from {@code from}. */
	private static Intent questions(Activity from) {
		// getNextStartedActivity() removes the intent it returns, so each started screen can be
		// read only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Follows the sample's description screen started from {@code from}: waits for the page, taps start, returns the question screen. */
	private static Intent description(Activity from) throws Exception {
		ExamDescriptionActivity description = AppTestSupport.next(from, ExamDescriptionActivity.class);
		final HtmlView page = (HtmlView) description.findViewById(R.id.examDescription);
		// String.valueOf turns a URL that is not yet loaded (null) into "null", so the condition
		// stays false instead of throwing.
		AppTestSupport.waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/description.html"));
		// The page is fetched from its URL and read whole with the \A delimiter, to check that the
		// served file holds the sample's description.
		Scanner served = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(served.next().contains("This sample shows every question kind"));
		served.close();

		description.findViewById(R.id.startExam).performClick();
		// Start closes the description screen as it starts the questions.
		assertTrue(description.isFinishing());
		return questions(description);
	}

	private static List<Integer> offsets(Intent intent) {
		// The questions travel as a ParcelableIntegerList under "question_offsets".
		return ((ParcelableIntegerList) intent.getParcelableExtra("question_offsets")).getCollection();
	}

	/** Byte positions of the question lines (FORMAT.md: a question's offset). */
	private static List<Integer> offsetsIn(String content) throws Exception {
		// Offsets count UTF-8 bytes. A line starts at 0 or right after '\n', and Math.min keeps
		// the 9-byte "question " window inside the array. In PLAIN, the six header lines take 85
		// bytes and each question block takes 61, so the offsets are 85, 146, 207 and 268.
		byte[] bytes = content.getBytes("UTF-8");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < bytes.length; i++) {
			if ((i == 0 || bytes[i - 1] == '\n') && new String(bytes, i, Math.min(9, bytes.length - i), "UTF-8").equals("question ")) {
				offsets.add(i);
			}
		}
		return offsets;
	}

	private static List<Integer> sampleOffsets() throws Exception {
		// The asset is read into one buffer sized by available() and scanned like a written exam.
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(SAMPLE);
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		in.close();
		return offsetsIn(new String(bytes, "UTF-8"));
	}

	/** The sample's questions that the lite version keeps: not variant A's sixth question, not variant D. */
	private static List<Integer> sampleLiteOffsets() throws Exception {
		// Of the sample's 13 offsets, positions 0 to 4 and 6 to 10 are kept: 5 + 5 = 10, the count
		// in the lite notice.
		List<Integer> all = sampleOffsets();
		List<Integer> kept = new ArrayList<Integer>(all.subList(0, 5));
		kept.addAll(all.subList(6, 11));
		return kept;
	}

	/** A session as QuestionActivity saves it, with the given letter checked on each question (null: no row). */
	private static void session(Context context, ExamFileReader reader, Exam exam, boolean completed, List<Integer> offsets, String... letters) {
		// The session is saved first, and its question rows are then looked up by this session and
		// an offset.
		ExamSession session = new ExamSession(context);
		session.setExamId(exam);
		session.setQuestionsOffsets(offsets);
		session.setIsCompleted(completed);
		session.save();
		for (int i = 0; i < offsets.size(); i++) {
			// letters pairs with offsets by index. A null letter leaves that question without a
			// row.
			if (letters[i] != null) {
				// The question is read from the file at its offset, the given letter is checked on
				// it, and it is stored in the row for that offset.
				SingleChoiceQuestion question = (SingleChoiceQuestion) reader.getQuestion(context, offsets.get(i));
				question.getAnswerByLetter(letters[i]).setChecked(true);
				ExamSessionQuestion row = ExamSessionQuestion.findOrCreateByQuestionOffset(context, session, offsets.get(i));
				row.setQuestion(question);
				row.save();
			}
		}
	}
}
