/*
 * Exercises ExamFileReader against a sample exam asset under Robolectric, with copySample writing
 * a fresh copy to the app files directory before each test. The tests cover file-type detection
 * and quick validation, full validation of truncated copies, the parsed exam structure, and
 * extraction of every question kind into the cache directory. They also cover Parcel round trips
 * through Question.CREATOR and extraction of the description. The write and bytes helpers build
 * damaged or unrelated files from raw bytes. Tests that read the structure or questions call
 * preparse first.
 */
package com.bradebex.vcemobileandroid.examparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;

import com.bradebex.vcemobileandroid.examparser.question.FillInTheBlankQuestion;
import com.bradebex.vcemobileandroid.examparser.question.HotAreaQuestion;
import com.bradebex.vcemobileandroid.examparser.question.PointAndShootQuestion;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.SelectAndPlaceQuestion;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.R;

/**
 * Robolectric supplies an Android runtime, so assets, the files and cache directories, and Parcel
 * all work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamFileReaderTest {
	private Context context;
	private File sample;

	@Before
	public void copySample() throws Exception {
		// The application context supplies the asset manager and the directories every test uses.
		context = RuntimeEnvironment.getApplication();
		// The copy is named after the asset's file name taken from the string resource.
		sample = new File(context.getFilesDir(), context.getString(R.string.assets_sampleExam));
		InputStream in = context.getAssets().open(context.getString(R.string.assets_sampleExam));
		OutputStream out = new FileOutputStream(sample);
		byte[] buffer = new byte[4096];
		int n;
		// Copies in chunks of up to 4096 bytes until read returns -1 at the end of the asset.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}

	/**
	 * Writes only the first length bytes, so a length below data.length produces a truncated copy.
	 */
	private File write(String name, byte[] data, int length) throws Exception {
		File file = new File(context.getFilesDir(), name);
		OutputStream out = new FileOutputStream(file);
		out.write(data, 0, length);
		out.close();
		return file;
	}

	private String read(File file) {
		try {
			return new String(bytes(file), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private byte[] bytes(File file) throws Exception {
		InputStream in = new java.io.FileInputStream(file);
		// The buffer is sized from the file length and the loop keeps reading, because one read
		// call may return fewer bytes than asked for.
		byte[] data = new byte[(int) file.length()];
		int read = 0;
		while (read < data.length) {
			read += in.read(data, read, data.length - read);
		}
		in.close();
		return data;
	}

	@Test
	public void typeOfExamAndOfOtherFiles() throws Exception {
		ExamFileReader reader = new ExamFileReader(sample);
		assertEquals(ExamFileType.Vcem, reader.getType());
		assertTrue(reader.quickValidate());

		// Plain text must be reported as Unknown and fail quick validation.
		byte[] text = "just some notes\n".getBytes("UTF-8");
		ExamFileReader other = new ExamFileReader(write("notes.txt", text, text.length));
		assertEquals(ExamFileType.Unknown, other.getType());
		assertFalse(other.quickValidate());
		// A path that does not exist must also report Unknown rather than throw.
		assertEquals(ExamFileType.Unknown, new ExamFileReader(new File(context.getFilesDir(), "missing.vce")).getType());
	}

	@Test
	public void solidValidateRejectsTruncatedCopy() throws Exception {
		assertTrue(new ExamFileReader(sample).solidValidate());
		byte[] data = bytes(sample);
		// Half the file and all but its last 3 bytes must both fail full validation, while the
		// whole sample passes.
		assertFalse(new ExamFileReader(write("cut.vce", data, data.length / 2)).solidValidate());
		assertFalse(new ExamFileReader(write("cut2.vce", data, data.length - 3)).solidValidate());
	}

	@Test
	public void structureIsTrimmedForLite() {
		ExamFileReader reader = new ExamFileReader(sample);
		reader.preparse();
		ExamStructure structure = reader.getExamStructure();
		// These numbers describe the sample asset; changing the asset means updating them.
		assertEquals(700, structure.getPassingScore());
		assertTrue(structure.hasDescription());
		assertFalse(structure.containsUnsupportedQuestions());

		List<ExamVariant> variants = structure.getExams();
		assertEquals(3, variants.size());
		assertEquals("Practice test A", variants.get(0).getName());
		assertEquals(5, variants.get(0).getQuestionCount());
		assertEquals(3, variants.get(1).getQuestionCount());
		assertEquals(2, variants.get(2).getQuestionCount());
		// The variant counts 5, 3 and 2 add up to the 10 reported by getQuestionCount, while
		// getRealQuestionCount reports 13 for the same sample.
		assertEquals(10, structure.getQuestionCount());
		assertEquals(13, structure.getRealQuestionCount());

		List<ExamSection> sections = structure.getSections();
		assertEquals(3, sections.size());
		assertEquals("Fundamentals", sections.get(0).getName());
		// The section counts 4, 3 and 2 add up to 9, which matches neither structure count, so
		// sections are checked only one by one.
		assertEquals(4, sections.get(0).getQuestionCount());
		assertEquals(3, sections.get(1).getQuestionCount());
		assertEquals(2, sections.get(2).getQuestionCount());
	}

	@Test
	public void questionsOfEveryKind() {
		ExamFileReader reader = new ExamFileReader(sample);
		reader.preparse();
		// Keeps the first question seen of each class, with +case appended for questions that have
		// a case study, as in SingleChoiceQuestion+case.
		Map<String, Question> byKind = new HashMap<String, Question>();
		for (int offset : reader.getExamStructure().getQuestionsOffsets()) {
			// getQuestion extracts the question's files into cacheDir/<offset>, which the asserts
			// below check.
			Question question = reader.getQuestion(context, offset);
			assertEquals(offset, question.getQuestionOffset());
			assertEquals("question.html", question.getFileName());
			assertEquals(reader.getQuestionSectionId(offset), question.getSectionId());
			File dir = new File(context.getCacheDir(), String.valueOf(offset));
			assertTrue(new File(dir, question.getFileName()).isFile());
			assertTrue(new File(dir, "style.css").isFile());
			String kind = question.getClass().getSimpleName() + (question.hasCaseStudy() ? "+case" : "");
			if (!byKind.containsKey(kind)) {
				byKind.put(kind, question);
			}
		}

		// If the sample lacked a kind, its lookup would return null and the test would fail on
		// first use.
		SingleChoiceQuestion single = (SingleChoiceQuestion) byKind.get("SingleChoiceQuestion");
		assertEquals(4, single.getAnswers().size());
		assertEquals("A", single.getAnswers().get(0).getLetter());
		assertTrue(single.getAnswers().get(0).isCorrected());
		assertTrue(single.isAnswersShufflingAllowed());
		assertFalse(single.hasExhibits());
		// Checking the correct answer A must make the question report itself correct.
		single.getAnswerByLetter("A").setChecked(true);
		assertTrue(single.isCorrected());

		SingleChoiceQuestion withCase = (SingleChoiceQuestion) byKind.get("SingleChoiceQuestion+case");
		File caseDir = new File(context.getCacheDir(), String.valueOf(withCase.getQuestionOffset()));
		assertEquals("Two offices", withCase.getCaseStudy().getTitle());
		assertTrue(new File(caseDir, withCase.getCaseStudy().getFileName()).isFile());
		assertEquals(2, withCase.getExhibits().size());
		assertEquals("Port usage", withCase.getExhibits().get(0).getTitle());
		assertTrue(new File(caseDir, withCase.getExhibits().get(0).getFileName()).isFile());

		FillInTheBlankQuestion blank = (FillInTheBlankQuestion) byKind.get("FillInTheBlankQuestion");
		assertTrue(blank.shouldTrimUserResponse());
		// With trimming on, "  h2o " must be judged correct despite its surrounding spaces.
		blank.setUserAnswer("  h2o ");
		assertTrue(blank.isCorrected());

		HotAreaQuestion hotArea = (HotAreaQuestion) byKind.get("HotAreaQuestion");
		assertEquals(4, hotArea.getAnswers().size());
		// The first area's rectangle runs from (5, 5) to (55, 35).
		assertEquals(new Rect(5, 5, 55, 35), hotArea.getAnswers().get(0).getRect());
		File hotAreaDir = new File(context.getCacheDir(), String.valueOf(hotArea.getQuestionOffset()));
		assertTrue(new File(hotAreaDir, hotArea.getTaskImageFileName()).isFile());
		// The generated question page must contain the hot-area prompt string.
		assertTrue(read(new File(hotAreaDir, "question.html")).contains(context.getString(R.string.question_hotArea)));

		PointAndShootQuestion point = (PointAndShootQuestion) byKind.get("PointAndShootQuestion");
		// The point (50, 30) must count as a correct answer for the sample's point-and-shoot
		// question.
		point.setAnswer(50, 30);
		assertTrue(point.isCorrected());

		SelectAndPlaceQuestion place = (SelectAndPlaceQuestion) byKind.get("SelectAndPlaceQuestion");
		assertNotNull(place.getDragDropType());
		assertEquals(6, place.getPlaceInfos().size());
		// Place info 3 is a target whose correct object is index 1.
		assertEquals(SelectAndPlaceQuestion.PlaceType.Target, place.getPlaceInfos().get(3).getPlaceType());
		assertEquals(1, place.getPlaceInfos().get(3).getCorrectObjectIndex());
		File placeDir = new File(context.getCacheDir(), String.valueOf(place.getQuestionOffset()));
		// A corrected task image must also be written for select-and-place questions.
		assertTrue(new File(placeDir, context.getString(R.string.correctedTaskImageFileName)).isFile());

		// Every kind comes back whole through the generic creator, as it was written.
		for (Question question : byKind.values()) {
			// Writes through the concrete class, then reads through Question.CREATOR, which has to
			// restore the right subclass.
			Parcel parcel = Parcel.obtain();
			question.writeToParcel(parcel, 0);
			// Rewinds the parcel so reading starts at the first written byte.
			parcel.setDataPosition(0);
			Question copy = Question.CREATOR.createFromParcel(parcel);
			// Reading must consume exactly what was written; a field left unread would leave
			// dataPosition below dataSize.
			assertEquals(parcel.dataSize(), parcel.dataPosition());
			// Recycled before the field asserts, which use only the copy.
			parcel.recycle();
			assertEquals(question.getClass(), copy.getClass());
			assertEquals(question.getFileName(), copy.getFileName());
			assertEquals(question.getExhibits().size(), copy.getExhibits().size());
			assertEquals(question.isCorrected(), copy.isCorrected());
			if (copy instanceof SingleChoiceQuestion) {
				assertEquals(((SingleChoiceQuestion) question).isAnswersShufflingAllowed(), ((SingleChoiceQuestion) copy).isAnswersShufflingAllowed());
			}
		}
	}

	@Test
	public void descriptionAndSectionIds() {
		ExamFileReader reader = new ExamFileReader(sample);
		reader.preparse();
		// The description's file name is returned; that file and its logo are written to the cache
		// root, not to an offset folder.
		String name = reader.getExamDescription(context);
		assertEquals("description.html", name);
		assertTrue(new File(context.getCacheDir(), name).isFile());
		assertTrue(new File(context.getCacheDir(), "logo.png").isFile());

		ExamSection section = reader.getExamStructure().getSections().get(1);
		for (int offset : section.getQuestionOffsets()) {
			// Every question in the second section must map back to that section's id.
			assertEquals(section.getId(), reader.getQuestionSectionId(offset));
		}
		// Offset 1 is not a question offset in the sample and must give -1.
		assertEquals(-1, reader.getQuestionSectionId(1));
	}
}
