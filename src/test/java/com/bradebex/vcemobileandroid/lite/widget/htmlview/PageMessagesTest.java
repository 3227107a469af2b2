/*
 * Robolectric tests that feed page messages to an HtmlView the way the page scripts raise them, as
 * alert text handed to the chrome client's onJsAlert, and check the question model or the screen
 * started in reply. The helpers go library, Exams mode, a chosen variant, its description and then
 * its questions, page with Next to a question and wait until its fragment's page holds the
 * question. Fragments are fetched from the pager's adapter, and started screens are read in order
 * from the activity's recorded intents.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsResult;
import android.widget.ListView;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.AppTestSupport;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.activity.CaseStudyActivity;
import com.bradebex.vcemobileandroid.lite.activity.ExamDescriptionActivity;
import com.bradebex.vcemobileandroid.lite.activity.ExamFilesActivity;
import com.bradebex.vcemobileandroid.lite.activity.ExamModesActivity;
import com.bradebex.vcemobileandroid.lite.activity.ExamVariantsActivity;
import com.bradebex.vcemobileandroid.lite.activity.ExhibitsActivity;
import com.bradebex.vcemobileandroid.lite.activity.HotAreaQuestionActivity;
import com.bradebex.vcemobileandroid.lite.activity.ImageViewerActivity;
import com.bradebex.vcemobileandroid.lite.activity.PointAndShootQuestionActivity;
import com.bradebex.vcemobileandroid.lite.activity.QuestionActivity;
import com.bradebex.vcemobileandroid.lite.fragment.question.QuestionFragment;

/** Page messages, sent as lib.js and events.js send them, reach the question they belong to. */
@RunWith(RobolectricTestRunner.class)
public class PageMessagesTest {
	/**
	 * JUnit makes a fresh instance per test, so ids start over; send() pre-increments, giving 1 to
	 * the first message of a test.
	 */
	private int messageId = 0;

	/** Library → SampleExam.vce → exam variants → the variant → its description. */
	private static ExamDescriptionActivity description(int variant) throws Exception {
		ExamFilesActivity library = AppTestSupport.launch();
		AppTestSupport.clickItem((ListView) library.findViewById(R.id.examFiles), new File(AppTestSupport.library(), "SampleExam.vce"));
		ExamModesActivity modes = AppTestSupport.next(library, ExamModesActivity.class);
		final ListView modeList = (ListView) modes.findViewById(R.id.examModes);
		AppTestSupport.waitFor(() -> modeList.getAdapter() != null);
		for (int i = 0; i < modeList.getAdapter().getCount(); i++) {
			View row = modeList.getAdapter().getView(i, null, modeList);
			// Picks the row labelled with the Exams mode string; rows that are not TextViews are
			// skipped.
			if (row instanceof TextView && ((TextView) row).getText().toString().equals(modes.getString(R.string.examModes_examsMode))) {
				modeList.performItemClick(row, i, i);
			}
		}
		ExamVariantsActivity variants = AppTestSupport.next(modes, ExamVariantsActivity.class);
		ListView variantList = (ListView) variants.findViewById(R.id.examVariants);
		// Clicks the row holding the adapter's item at the variant index.
		AppTestSupport.clickItem(variantList, variantList.getAdapter().getItem(variant));
		return AppTestSupport.next(variants, ExamDescriptionActivity.class);
	}

	/** Starts the variant's questions and shows the one at index, loaded into its page. */
	private static QuestionFragment question(int variant, int index) throws Exception {
		ExamDescriptionActivity description = description(variant);
		// Start opens the question screen on its first question; show() pages on from there.
		description.findViewById(R.id.startExam).performClick();
		return show(AppTestSupport.next(description, QuestionActivity.class), index);
	}

	/** Pages with Next to the question at index and waits until its page is loaded. */
	private static QuestionFragment show(final QuestionActivity questions, final int index) throws Exception {
		// Next is pressed until the current index reaches index; when the current index is already
		// there or past it, nothing is pressed.
		while (questions.getCurrentQuestionIndex() < index) {
			questions.findViewById(R.id.nextQuestion).performClick();
		}
		// The view check comes first because content() reads the fragment's view.
		AppTestSupport.waitFor(() -> fragment(questions, index).getView() != null
				&& content(fragment(questions, index)).getQuestion() != null);
		return fragment(questions, index);
	}

	/** The fragment the pager shows at index, as QuestionActivity finds it. */
	private static QuestionFragment fragment(QuestionActivity questions, int index) {
		ViewPager pager = (ViewPager) questions.findViewById(R.id.questionsViewPager);
		// instantiateItem returns the fragment the adapter already made for that position, so this
		// is the one shown, not a new one.
		return (QuestionFragment) pager.getAdapter().instantiateItem(pager, index);
	}

	private static HtmlView content(QuestionFragment fragment) {
		return (HtmlView) fragment.getView().findViewById(R.id.questionContent);
	}

	/** What WebView does with a page's alert: hands its text to the chrome client. */
	private void send(HtmlView page, String method, String params) {
		// For method openUrl with params "url":"x" as the third message this gives
		// {"method":"openUrl","params":{"url":"x","messageId":3}}; empty params drop the comma,
		// giving {"method":"onAnswersShuffled","params":{"messageId":1}} with id 1.
		String message = String.format("{\"method\":\"%s\",\"params\":{%s%s\"messageId\":%d}}",
				method, params, params.isEmpty() ? "" : ",", ++messageId);
		// The alert's result receiver does nothing; only the handled flag is checked.
		JsResult result = new JsResult(r -> { });
		// onJsAlert must return true, i.e. the alert was taken as a page message.
		assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, page.getUrl(), message, result));
	}

	private static Intent started(Fragment fragment, Class<? extends Activity> type) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive starts.
		Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void answeringAChoiceQuestionOnItsPageChangesTheQuestion() throws Exception {
		// Variant 0, question 0: the single choice question.
		QuestionFragment fragment = question(0, 0);
		HtmlView page = content(fragment);
		SingleChoiceQuestion question = (SingleChoiceQuestion) ((QuestionActivity) fragment.getActivity()).getCachedQuestion(0);

		send(page, "onAnswerCheckedChanged", "\"answerLetter\":\"B\",\"checked\":true");
		assertTrue(question.getAnswerByLetter("B").isChecked());
		// Unchecking B and then checking A leaves only A, the right answer.
		send(page, "onAnswerCheckedChanged", "\"answerLetter\":\"B\",\"checked\":false");
		send(page, "onAnswerCheckedChanged", "\"answerLetter\":\"A\",\"checked\":true");
		assertFalse(question.getAnswerByLetter("B").isChecked());
		assertTrue(question.isCorrected());

		send(page, "changeAnswerPositionLetter", "\"answerLetter\":\"A\",\"newPositionLetter\":\"C\"");
		// The answer keeps its letter A while its shown position becomes C.
		assertEquals("C", question.getAnswerByLetter("A").getPositionLetter());

		// The shuffled page tells the fragment its content is ready: the loading mask goes.
		send(page, "onAnswersShuffled", "");
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.questionMask).getVisibility());
	}

	@Test
	public void pageButtonsAndImagesOpenTheirScreens() throws Exception {
		// The first question of variant 1 has a case study, exhibits and an image.
		QuestionFragment fragment = question(1, 0);
		HtmlView page = content(fragment);
		int offset = page.getQuestion().getQuestionOffset();

		// Pressed twice: the second message differs by its id, so it opens the case study again.
		send(page, "onCaseStudyButtonClicked", "");
		started(fragment, CaseStudyActivity.class);
		send(page, "onCaseStudyButtonClicked", "");
		started(fragment, CaseStudyActivity.class);
		send(page, "onExhibitsButtonClicked", "");
		started(fragment, ExhibitsActivity.class);
		send(page, "onImageClicked", "\"imageSrc\":\"network.png\"");
		// The image name is prefixed by the question's offset as a folder: offset/network.png.
		assertEquals(offset + "/network.png", started(fragment, ImageViewerActivity.class).getStringExtra("image_file_name"));
		// A link leaves the app through a VIEW intent for the URL.
		send(page, "openUrl", "\"url\":\"http://example.com/\"");
		Intent view = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/", view.getDataString());
	}

	@Test
	public void graphicQuestionButtonsOpenTheirScreens() throws Exception {
		// Questions 3 and 4 of variant 0 are the hot area and the point and shoot questions.
		QuestionFragment hotArea = question(0, 3);
		send(content(hotArea), "onHotAreaButtonClicked", "");
		started(hotArea, HotAreaQuestionActivity.class);

		// The point and shoot page is reached by paging the same question screen on.
		QuestionFragment point = show((QuestionActivity) hotArea.getActivity(), 4);
		send(content(point), "onPointAndShootButtonClicked", "");
		started(point, PointAndShootQuestionActivity.class);
	}

	@Test
	public void descriptionImagesOpenTheImageViewer() throws Exception {
		ExamDescriptionActivity description = description(0);
		HtmlView page = (HtmlView) description.findViewById(R.id.examDescription);
		// On the description page the image name goes to the viewer as sent, with no offset
		// folder.
		send(page, "onImageClicked", "\"imageSrc\":\"logo.png\"");
		assertEquals("logo.png", AppTestSupport.next(description, ImageViewerActivity.class).getIntent().getStringExtra("image_file_name"));
	}
}
