/*
 * Drives the graphic question screens, case studies, exhibits and the image viewer through
 * Robolectric, and checks what each returns to the question screen. open() runs no page script. It
 * hands the page's web chrome client an alert holding the JSON message, checks the intent the host
 * started, and builds that activity from a parcelled copy. Touches are synthetic MotionEvents,
 * mapped through the image matrix after a forced draw. returnResult() delivers the answer, and the
 * test then reads the question that QuestionActivity caches. Generated files are fetched from the
 * local web server the pages use.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import static com.bradebex.vcemobileandroid.lite.AppTestSupport.next;
import static com.bradebex.vcemobileandroid.lite.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.bradebex.vcemobileandroid.examparser.question.HotAreaQuestion;
import com.bradebex.vcemobileandroid.examparser.question.PointAndShootQuestion;
import com.bradebex.vcemobileandroid.examparser.question.SelectAndPlaceQuestion;
import com.bradebex.vcemobileandroid.lite.AppTestSupport;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ExamModesAdapter;
import com.bradebex.vcemobileandroid.lite.dialog.OperationInProgressDialog;
import com.bradebex.vcemobileandroid.lite.webserver.WebServer;
import com.bradebex.vcemobileandroid.lite.widget.HotAreaQuestionAreaView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;

/**
 * Graphic questions and question attachments on the sample exam (and exams written here): variant 0
 * holds the hot area (index 3) and point and shoot (index 4) questions, variant 1 the case study
 * with two exhibits (index 0), variant 2 the select and place question (index 0). Pages are driven
 * through the messages their scripts send, activities started for a result get their intents across
 * a Parcel as Android carries them.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphicQuestionsJobsTest {

	/**
	 * This counter is shared by every open() call in the class. Each message takes the next value,
	 * so ids differ within a run.
	 */
	private static int messageId;

	@Test
	public void hotAreaTapsGoBackToTheQuestionAndResetClearsThem() throws Exception {
		// This is variant 0 of the sample, stepped to index 3, the hot area question.
		QuestionActivity exam = startExam(0);
		HtmlView page = page(exam, 3);

		// The page's hot area message starts HotAreaQuestionActivity for a result.
		HotAreaQuestionActivity hotArea = open(exam, page, "onHotAreaButtonClicked", HotAreaQuestionActivity.class);
		ImageView image = (ImageView) hotArea.findViewById(R.id.image);
		// Picture points (30,20) and (30,60) select the first and third areas, giving [true,
		// false, true, false], which the sample marks correct.
		tap(image, 30, 20);
		tap(image, 30, 60);
		select(hotArea, R.id.applyAnswer);
		returnResult(exam, hotArea);
		// The returned answer is read from the question the exam screen keeps for index 3.
		HotAreaQuestion question = (HotAreaQuestion) exam.getCachedQuestion(3);
		assertEquals("[true, false, true, false]", selection(question));
		assertTrue(question.isCorrected());

		// Reopening shows the saved answer. Reset clears every area in the view, and applying that
		// leaves the question unanswered and not correct.
		hotArea = open(exam, page, "onHotAreaButtonClicked", HotAreaQuestionActivity.class);
		select(hotArea, R.id.resetAnswer);
		assertEquals("{0=false, 1=false, 2=false, 3=false}",
				((HotAreaQuestionAreaView) hotArea.findViewById(R.id.image)).getSelectedAreasPositions().toString());
		select(hotArea, R.id.applyAnswer);
		returnResult(exam, hotArea);
		question = (HotAreaQuestion) exam.getCachedQuestion(3);
		assertFalse(question.isAnswered());
		assertFalse(question.isCorrected());
	}

	@Test
	public void hotAreaAnswerIsReadOnlyInTheReview() throws Exception {
		QuestionActivity exam = startExam(0);
		HotAreaQuestionActivity hotArea = open(exam, page(exam, 3), "onHotAreaButtonClicked", HotAreaQuestionActivity.class);
		// (90,20) selects area 1 alone, which is not correct.
		tap((ImageView) hotArea.findViewById(R.id.image), 90, 20);
		select(hotArea, R.id.applyAnswer);
		returnResult(exam, hotArea);
		assertFalse(exam.getCachedQuestion(3).isCorrected());

		// Finish asks for confirmation. The looper is idled so the dialog shows, the positive
		// button confirms, and idling again lets the results screen start.
		select(exam, R.id.finishExam);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ExamResultsActivity results = next(exam, ExamResultsActivity.class);
		results.findViewById(R.id.showReview).performClick();
		ResultsModeReviewActivity reviewList = next(results, ResultsModeReviewActivity.class);
		ListView rows = (ListView) reviewList.findViewById(R.id.review);
		// Row 3 of the review list is the hot area question. Position and id are both 3.
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		QuestionReviewActivity review = next(reviewList, QuestionReviewActivity.class);

		// The review page opens the same screen, but with the area view disabled. A tap at
		// (30,20), which selects area 0 in the live exam, leaves the saved selection of area 1
		// unchanged.
		HotAreaQuestionActivity readOnly = open(review, page(review, 3), "onHotAreaButtonClicked", HotAreaQuestionActivity.class);
		HotAreaQuestionAreaView image = (HotAreaQuestionAreaView) readOnly.findViewById(R.id.image);
		assertFalse(image.isEnabled());
		tap(image, 30, 20);
		assertEquals("{0=false, 1=true, 2=false, 3=false}", image.getSelectedAreasPositions().toString());
	}

	@Test
	public void pointAndShootReturnsTheTappedPointAndCorrectnessFollowsTheTarget() throws Exception {
		QuestionActivity exam = startExam(0);
		HtmlView page = page(exam, 4);

		PointAndShootQuestionActivity pointAndShoot = open(exam, page, "onPointAndShootButtonClicked", PointAndShootQuestionActivity.class);
		ImageView image = (ImageView) pointAndShoot.findViewById(R.id.image);
		// The picture is 120 pixels wide, and taps are given in the picture's own pixels.
		assertEquals(120, image.getDrawable().getIntrinsicWidth());
		// The tapped picture point comes back unchanged as the answer. (60,40) counts as correct
		// and (10,70) does not.
		tap(image, 60, 40);
		select(pointAndShoot, R.id.applyAnswer);
		returnResult(exam, pointAndShoot);
		PointAndShootQuestion question = (PointAndShootQuestion) exam.getCachedQuestion(4);
		assertEquals(new PointF(60, 40), question.getAnswer());
		assertTrue(question.isCorrected());

		pointAndShoot = open(exam, page, "onPointAndShootButtonClicked", PointAndShootQuestionActivity.class);
		tap((ImageView) pointAndShoot.findViewById(R.id.image), 10, 70);
		select(pointAndShoot, R.id.applyAnswer);
		returnResult(exam, pointAndShoot);
		question = (PointAndShootQuestion) exam.getCachedQuestion(4);
		assertEquals(new PointF(10, 70), question.getAnswer());
		assertFalse(question.isCorrected());
	}

	@Test
	public void selectAndPlaceMovesObjectsAndReturnsTheAnswer() throws Exception {
		QuestionActivity exam = startExam(2);
		SelectAndPlaceQuestionActivity selectAndPlace = open(exam, page(exam, 0), "onSelectAndPlaceButtonClicked",
				SelectAndPlaceQuestionActivity.class);
		ImageView image = (ImageView) selectAndPlace.findViewById(R.id.image);
		tap(image, 10, 10); // first box ...
		tap(image, 70, 35); // ... to the middle place
		tap(image, 10, 35); // second box ...
		tap(image, 70, 10); // ... to the top place
		select(selectAndPlace, R.id.applyAnswer);
		returnResult(exam, selectAndPlace);

		SelectAndPlaceQuestion question = (SelectAndPlaceQuestion) exam.getCachedQuestion(0);
		// There is one entry per place info, in question order, from getOwnedPlaceIndex(). This
		// pattern is the one the sample marks correct.
		assertEquals("[-1, -1, 2, 1, 0, 5]", owners(question));
		assertTrue(question.isCorrected());
	}

	@Test
	public void selectAndPlaceCopiesOnlyWithinAGroup() throws Exception {
		// One 120 by 80 picture is inlined as base64. The question has copy mode, a group 0
		// source, two group 0 targets, and a group 1 source and target.
		String png = png(120, 80);
		QuestionActivity exam = startExam(writeExam("Copies.vce", "question place 0 -1\nstem <p>Copy</p>\ntask t.png\nimage t.png " + png
				+ "\nmode copy\nsource 0 5 5 30 20\ntarget 0 60 5 50 20 0\ntarget 0 60 30 50 20 0\nsource 1 5 55 30 20\ntarget 1 60 55 50 20 3\nend\n"), 0);
		HtmlView page = page(exam, 0);

		SelectAndPlaceQuestionActivity selectAndPlace = open(exam, page, "onSelectAndPlaceButtonClicked", SelectAndPlaceQuestionActivity.class);
		ImageView image = (ImageView) selectAndPlace.findViewById(R.id.image);
		// The group 0 source is copied into both group 0 places and then tried on the group 1
		// place. The expected list keeps 4 as its last entry, and the answer is not correct.
		tap(image, 10, 10);
		tap(image, 70, 10);
		tap(image, 10, 10);
		tap(image, 70, 35);
		tap(image, 10, 10);
		tap(image, 70, 60); // a place of the other group
		select(selectAndPlace, R.id.applyAnswer);
		returnResult(exam, selectAndPlace);
		assertEquals("[0, 0, 0, 3, 4]", owners((SelectAndPlaceQuestion) exam.getCachedQuestion(0)));
		assertFalse(exam.getCachedQuestion(0).isCorrected());

		// Filling the group 1 place from the group 1 source at (10,60) changes the last entry to 3
		// and makes the answer correct.
		selectAndPlace = open(exam, page, "onSelectAndPlaceButtonClicked", SelectAndPlaceQuestionActivity.class);
		image = (ImageView) selectAndPlace.findViewById(R.id.image);
		tap(image, 10, 60);
		tap(image, 70, 60);
		select(selectAndPlace, R.id.applyAnswer);
		returnResult(exam, selectAndPlace);
		assertEquals("[0, 0, 0, 3, 3]", owners((SelectAndPlaceQuestion) exam.getCachedQuestion(0)));
		assertTrue(exam.getCachedQuestion(0).isCorrected());
	}

	@Test
	public void selectAndPlaceLoadsATargetListedBeforeItsSource() throws Exception {
		// The target line comes before the source line here.
		QuestionActivity exam = startExam(writeExam("TargetFirst.vce", "question place 0 -1\nstem <p>Place</p>\ntask t.png\nimage t.png "
				+ png(120, 80) + "\ntarget 0 60 5 50 20 1\nsource 0 5 5 30 20\nend\n"), 0);
		// Opening the page is enough: the question's cache folder, named after its offset, must
		// then hold corrected_task.jpg.
		page(exam, 0);
		File folder = new File(exam.getCacheDir(), String.valueOf(exam.getQuestionOffset(0)));
		assertTrue(new File(folder, "corrected_task.jpg").isFile());
	}

	@Test
	public void selectAndPlaceResetDropsTheSelectedPlace() throws Exception {
		// This question has one source and two targets.
		QuestionActivity exam = startExam(writeExam("Reset.vce", "question place 0 -1\nstem <p>Place</p>\ntask t.png\nimage t.png "
				+ png(120, 80) + "\nsource 0 5 5 30 20\ntarget 0 60 5 50 20 0\ntarget 0 60 30 50 20 2\nend\n"), 0);
		SelectAndPlaceQuestionActivity selectAndPlace = open(exam, page(exam, 0), "onSelectAndPlaceButtonClicked",
				SelectAndPlaceQuestionActivity.class);
		ImageView image = (ImageView) selectAndPlace.findViewById(R.id.image);
		// The source is placed in the first place, that place is selected again and reset, and
		// then the second place is tapped. The expected owners are [0, 1, 2].
		tap(image, 10, 10);
		tap(image, 70, 10);
		tap(image, 70, 10); // the filled place is selected ...
		select(selectAndPlace, R.id.resetAnswer); // ... and the reset ends that
		tap(image, 70, 35);
		select(selectAndPlace, R.id.applyAnswer);
		returnResult(exam, selectAndPlace);
		assertEquals("[0, 1, 2]", owners((SelectAndPlaceQuestion) exam.getCachedQuestion(0)));
	}

	@Test
	public void correctedImagesShowWithTheAnswer() throws Exception {
		QuestionActivity exam = startExam(0);
		// Indexes 3 and 4 are the hot area and point and shoot questions.
		for (int index = 3; index <= 4; index++) {
			HtmlView page = page(exam, index);
			File folder = new File(exam.getCacheDir(), String.valueOf(exam.getQuestionOffset(index)));
			// question.html in the offset folder must already embed the corrected image.
			String html = new String(Files.readAllBytes(new File(folder, "question.html").toPath()), "UTF-8");
			assertTrue(html, html.contains("<img class=\"corrected-image\" src=\"corrected_task.jpg\">"));

			// Show answer loads a javascript URL that calls showExplanation(true) in the page.
			select(exam, R.id.showAnswer);
			assertTrue(shadowOf(page).getLastLoadedUrl().contains("showExplanation(true)"));
			// The copy fetched from the web server must decode to the 120 by 80 picture. The
			// length passed is the file's, so the served bytes have to match the file.
			Bitmap corrected = BitmapFactory.decodeByteArray(get(exam.getQuestionOffset(index) + "/corrected_task.jpg"), 0,
					(int) new File(folder, "corrected_task.jpg").length());
			assertEquals(120, corrected.getWidth());
			assertEquals(80, corrected.getHeight());
		}
	}

	@Test
	public void caseStudyOpensFromTheQuestionPageAndItsImageInTheViewer() throws Exception {
		// Variant 1, index 0 is the case study question.
		QuestionActivity exam = startExam(1);
		CaseStudyActivity caseStudy = open(exam, page(exam, 0), "onCaseStudyButtonClicked", CaseStudyActivity.class);
		HtmlView content = (HtmlView) caseStudy.findViewById(R.id.caseStudy);
		String address = shadowOf(content).getLastLoadedUrl();
		// The local web server serves the case study from the question's offset folder.
		assertEquals("http://localhost:" + WebServer.getPort() + "/" + exam.getQuestionOffset(0) + "/casestudy.html", address);
		assertTrue(new String(get(exam.getQuestionOffset(0) + "/casestudy.html"), "UTF-8").contains("Two offices"));

		// The page-finished callback is called by hand. After idling, the content is visible and
		// the progress dialog fragment is gone.
		shadowOf(content).getWebViewClient().onPageFinished(content, address);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(null, caseStudy.getSupportFragmentManager().findFragmentByTag(OperationInProgressDialog.TAG));

		// An image click message carrying imageSrc opens the viewer on network.png, which is 120
		// pixels wide.
		ImageViewerActivity viewer = open(caseStudy, content, "onImageClicked", ImageViewerActivity.class, "imageSrc", "network.png");
		assertEquals(120, ((ImageView) viewer.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void exhibitsPageWithTheIndicatorAndZoomStopsSwipes() throws Exception {
		QuestionActivity exam = startExam(1);
		// The indicator is visible, and the subtitle names the question and the exhibit.
		ExhibitsActivity exhibits = open(exam, page(exam, 0), "onExhibitsButtonClicked", ExhibitsActivity.class);
		ViewPager pager = (ViewPager) exhibits.findViewById(R.id.exhibitsViewPager);
		assertEquals(View.VISIBLE, exhibits.findViewById(R.id.indicator).getVisibility());
		assertEquals("Question 1 of 3, exhibit 1 of 2: Port usage", exhibits.getSupportActionBar().getSubtitle());

		View exhibit = pager.getChildAt(0).findViewById(R.id.exhibit);
		// A pinch by 3 zooms the first exhibit, so the swipe does not turn the page. A pinch by
		// 1/3 undoes that, and the same swipe then reaches exhibit 2.
		pinch(exhibit, 3);
		swipe(pager);
		assertEquals(0, pager.getCurrentItem());

		pinch(exhibit, 1 / 3f);
		swipe(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Question 1 of 3, exhibit 2 of 2: Staff numbers", exhibits.getSupportActionBar().getSubtitle());
	}

	@Test
	public void tappedImagesOpenInTheViewerFromTheDescriptionAndTheQuestionPage() throws Exception {
		// This waits only until the description view has loaded some URL.
		ExamDescriptionActivity description = startDescription(openExam(new File(AppTestSupport.library(), "SampleExam.vce")), 0);
		final HtmlView content = (HtmlView) description.findViewById(R.id.examDescription);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(content).getLastLoadedUrl() != null;
			}
		});
		// logo.png is 64 pixels wide and hot.png is 120. The viewer counts questions from 1, so
		// index 3 shows as question 4 of 5.
		ImageViewerActivity viewer = open(description, content, "onImageClicked", ImageViewerActivity.class, "imageSrc", "logo.png");
		assertEquals(64, ((ImageView) viewer.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());

		description.findViewById(R.id.startExam).performClick();
		QuestionActivity exam = next(description, QuestionActivity.class);
		viewer = open(exam, page(exam, 3), "onImageClicked", ImageViewerActivity.class, "imageSrc", "hot.png");
		assertEquals(120, ((ImageView) viewer.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());
		assertEquals("Question 4 of 5", viewer.getSupportActionBar().getSubtitle());
	}

	@Test
	public void tapsFollowTheZoomedPictureAndLeavingWithoutApplyKeepsTheAnswer() throws Exception {
		QuestionActivity exam = startExam(0);
		HtmlView page = page(exam, 3);
		HotAreaQuestionActivity hotArea = open(exam, page, "onHotAreaButtonClicked", HotAreaQuestionActivity.class);
		HotAreaQuestionAreaView image = (HotAreaQuestionAreaView) hotArea.findViewById(R.id.image);
		// After a zoom by 2, the tap at picture point (30,60) still hits area 2, because tap()
		// maps through the new matrix. (60,40), between the boxes, selects nothing.
		pinch(image, 2);
		tap(image, 30, 60); // bottom left box, zoomed
		tap(image, 60, 40); // between the boxes
		assertEquals("{0=false, 1=false, 2=true, 3=false}", image.getSelectedAreasPositions().toString());
		// Home leaves without applying, so the returned result must leave the question unanswered.
		select(hotArea, android.R.id.home);
		returnResult(exam, hotArea);
		assertFalse(((HotAreaQuestion) exam.getCachedQuestion(3)).isAnswered());

		PointAndShootQuestionActivity pointAndShoot = open(exam, page(exam, 4), "onPointAndShootButtonClicked", PointAndShootQuestionActivity.class);
		// Applying without any tap also leaves the point and shoot question unanswered.
		select(pointAndShoot, R.id.applyAnswer);
		returnResult(exam, pointAndShoot);
		assertFalse(((PointAndShootQuestion) exam.getCachedQuestion(4)).isAnswered());
	}

	// --- helpers ---

	private static ExamModesActivity openExam(File file) throws Exception {
		// Each open relaunches the library screen and taps the file.
		ExamFilesActivity library = AppTestSupport.launch();
		AppTestSupport.clickItem((ListView) library.findViewById(R.id.examFiles), file);
		ExamModesActivity modes = next(library, ExamModesActivity.class);
		final ListView modeList = (ListView) modes.findViewById(R.id.examModes);
		// This waits only for the adapter. Unlike the exam modes test, it does not also accept a
		// finishing activity.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return modeList.getAdapter() != null;
			}
		});
		ListAdapter adapter = modeList.getAdapter();
		// The click goes to the first row whose tag is a DataWrapper, and rows without that tag
		// are skipped. variants() expects this click to start ExamVariantsActivity.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, modeList);
			if (row.getTag() instanceof ExamModesAdapter.DataWrapper) {
				modeList.performItemClick(row, i, adapter.getItemId(i));
				break;
			}
		}
		return modes;
	}

	private static ExamVariantsActivity variants(ExamModesActivity modes, int variant) {
		ExamVariantsActivity variants = next(modes, ExamVariantsActivity.class);
		ListView list = (ListView) variants.findViewById(R.id.examVariants);
		// Position and id are both the variant index.
		list.performItemClick(list.getAdapter().getView(variant, null, list), variant, variant);
		return variants;
	}

	private static ExamDescriptionActivity startDescription(ExamModesActivity modes, int variant) {
		return next(variants(modes, variant), ExamDescriptionActivity.class);
	}

	/** The sample exam's variant, through its description. */
	private static QuestionActivity startExam(int variant) throws Exception {
		// The sample has a description, so a variant opens it first, and start leads on to the
		// questions.
		ExamDescriptionActivity description = startDescription(openExam(new File(AppTestSupport.library(), "SampleExam.vce")), variant);
		description.findViewById(R.id.startExam).performClick();
		return next(description, QuestionActivity.class);
	}

	/** An exam written here (no description), first variant. */
	private static QuestionActivity startExam(File file, int variant) throws Exception {
		// With no description, the variant starts the question screen directly.
		return next(variants(openExam(file), variant), QuestionActivity.class);
	}

	private static File writeExam(String name, String questions) throws Exception {
		File library = AppTestSupport.library();
		library.mkdirs();
		File file = new File(library, name);
		// The question text is wrapped in a one-variant header and the end-of-exam line, written
		// as UTF-8.
		Files.write(file.toPath(), ("EXAMTEXT 1 1\npassing 700\nvariant V\n" + questions + "end-of-exam\n").getBytes("UTF-8"));
		return file;
	}

	private static String png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This makes a blank RGB picture of the given size with the JVM's ImageIO, base64-encoded
		// so it fits on the question's image line.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** Goes forward with Next to the question at the index, waits until its page shows it and returns the page. */
	private static HtmlView page(final QuestionActivity activity, final int index) throws Exception {
		// This only moves forward. If the index is at or below the current one, nothing is pressed
		// before TakingExamJobsTest.page() takes over.
		while (activity.getCurrentQuestionIndex() < index) {
			activity.findViewById(R.id.nextQuestion).performClick();
		}
		return TakingExamJobsTest.page(activity, index);
	}

	/**
	 * Sends what the page script sends (lib.js sendCommand: an alert holding the JSON, each message
	 * with its own id) and starts the activity the page's host started.
	 */
	private static <T extends Activity> T open(Activity host, HtmlView page, String method, Class<T> type, String... params) throws Exception {
		// params holds key/value pairs, so an odd count throws on params[i + 1]. The message is
		// {"method": method, "params": {"messageId": n, ...pairs}}.
		JSONObject json = new JSONObject().put("messageId", ++messageId);
		for (int i = 0; i < params.length; i += 2) {
			json.put(params[i], params[i + 1]);
		}
		String message = new JSONObject().put("method", method).put("params", json).toString();
		// The JsResult receiver ignores completion, because only the host's reaction to the
		// message matters.
		shadowOf(page).getWebChromeClient().onJsAlert(page, null, message, new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
			}
		}));
		// getNextStartedActivity() removes the intent it returns, so each started screen is read
		// once.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertNotNull("nothing started from " + host.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the new activity through its start-up lifecycle with the parcelled intent.
		return Robolectric.buildActivity(type, parceled(intent)).setup().get();
	}

	/** The intent as the other side gets it: written to a Parcel and read back. */
	private static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		// Writing leaves the position at the end of the data, so it is rewound to 0 before
		// createFromParcel reads it back.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// This lets extras that hold app classes be unmarshalled with the test's class loader.
		copy.setExtrasClassLoader(GraphicQuestionsJobsTest.class.getClassLoader());
		return copy;
	}

	/** Hands the finished activity's result back to the activity that started it. */
	private static void returnResult(Activity caller, Activity finished) {
		// The finished activity must have called finish(). Its result code and its parcelled data,
		// if any, go to the caller as the answer to the intent the activity was started with.
		assertTrue(finished.isFinishing());
		Intent data = shadowOf(finished).getResultIntent();
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), data == null ? null : parceled(data));
	}

	/**
	 * This calls the menu handler directly with a menu item of that id. The cast allows only
	 * SherlockFragmentActivity screens.
	 */
	private static void select(Activity activity, int itemId) {
		((SherlockFragmentActivity) activity).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(itemId)));
	}

	/** Lets the view draw once, as the screen does: the zoom view works out its scale then. */
	private static void draw(View view) {
		// Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
		// out.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Taps the image at a point of the picture, mapped to the screen through the view's image matrix. */
	private static void tap(ImageView image, float x, float y) {
		draw(image);
		float[] point = { x, y };
		// mapPoints turns picture pixels into view pixels through the current image matrix, so
		// taps follow any zoom or pan.
		image.getImageMatrix().mapPoints(point);
		long time = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		// Up comes 50 ms after down, at the same point and with the same down time.
		image.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
	}

	/** Two fingers about the view's centre move apart (or together) by the factor. */
	private static void pinch(View view, float factor) {
		draw(view);
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		// The fingers start 40 pixels either side of the centre, 80 apart. A factor of 3 ends them
		// 240 apart, and 1/3 about 26.7 apart.
		float d = 40;
		// Pointer index 1, shifted into the action bits, marks the second finger in the pointer
		// down and pointer up events.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_DOWN, x - d, y));
		view.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_POINTER_DOWN | second, x - d, y, x + d, y));
		view.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_MOVE, x - d * factor, y, x + d * factor, y));
		view.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_POINTER_UP | second, x - d * factor, y, x + d * factor, y));
		view.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_UP, x - d * factor, y));
	}

	/**
	 * There is one pointer per x,y pair, with ids counted from 0. Pressure, size and both
	 * precisions are 1, and the event time is the current clock.
	 */
	private static MotionEvent fingers(long downTime, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A finger drawn from right to left across the view. */
	private static void swipe(View view) {
		// The finger starts at 80% of the width and moves 6% per step for ten steps, 10 ms apart
		// on the shadow clock. It ends at 20% after 100 ms, and the looper is then idled so the
		// pager settles.
		long time = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float width = view.getWidth();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width * 0.8f, y, 0));
		for (int i = 1; i <= 10; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, width * (0.8f - 0.06f * i), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, width * 0.2f, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Fetches a file of the cache folder from the app's web server, as a page does. */
	private static byte[] get(String path) throws Exception {
		// The request goes to the app's server on its current port and must get status 200.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + WebServer.getPort() + "/" + path).openConnection();
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// This copies until read() returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * The selection flags come in answer order, as a string such as [true, false, true, false] for
	 * a one-line assertion.
	 */
	private static String selection(HotAreaQuestion question) {
		List<Boolean> selected = new ArrayList<Boolean>();
		for (HotAreaQuestion.AnswerArea area : question.getAnswers()) {
			selected.add(area.isSelected());
		}
		return selected.toString();
	}

	/**
	 * This gives the owned place index of each place info in order, for example [0, 1, 2].
	 */
	private static String owners(SelectAndPlaceQuestion question) {
		List<Integer> owners = new ArrayList<Integer>();
		for (SelectAndPlaceQuestion.PlaceInfo place : question.getPlaceInfos()) {
			owners.add(place.getOwnedPlaceIndex());
		}
		return owners.toString();
	}
}
