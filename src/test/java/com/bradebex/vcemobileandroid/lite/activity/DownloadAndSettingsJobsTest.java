/*
 * Runs whole user flows through the app on Robolectric against a local StandInServer on port 8086.
 * The server serves exam files from a per-test temporary folder and records feedback posts. Each
 * test launches the app afresh through AppTestSupport, moves between screens with next, and waits
 * on the main looper with waitFor for loaders and background threads. The helpers at the end do
 * several jobs: they open menu items directly, type a private key and wait for the details screen,
 * and fill the feedback dialog. They also click preferences by their position on a screen and walk
 * from the sample exam to its first question.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import static com.bradebex.vcemobileandroid.lite.AppTestSupport.next;
import static com.bradebex.vcemobileandroid.lite.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.bradebex.vcemobileandroid.lite.AppTestSupport;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ExamModesAdapter;
import com.bradebex.vcemobileandroid.lite.dialog.OperationInProgressDialog;
import com.bradebex.vcemobileandroid.lite.util.DateTimeUtil;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.bradebex.vcemobileandroid.lite.util.preference.PreferenceOption;
import com.bradebex.vcemobileandroid.lite.util.preference.Preferences;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;

import standin.StandInServer;

/**
 * Download by private key, feedback, preferences, about and the lite notice's full-version link,
 * against the stand-in uploader/feedback server on the port the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndSettingsJobsTest {

	/**
	 * A new folder is made for each test, so files served by one test never reach the next; its
	 * root is what the server serves.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	/**
	 * Started before and stopped after each test; some tests stop it early so the app finds no
	 * server to answer.
	 */
	private StandInServer server;
	/** The key form that {@link #detailsFor} went through last. */
	private PrivateExamKeyActivity keyScreen;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(8086, serverFolder.getRoot());
		server.start();
		// Reports 1<<20 = 1,048,576 blocks total, free and available for the external storage
		// directory, so the device does not look out of space during a download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// 1. Download an exam by private key

	@Test
	public void downloadsExamByKeyIntoCurrentCategoryThenOpensIt() throws Exception {
		// Not a .vce: found when the app asks again without the format.
		File served = serveSampleExamAs("K3Y9.vcem");
		// The category folder sits inside the library, and the key is entered from that category's
		// screen, so the download is expected there.
		File category = new File(AppTestSupport.library(), "Downloads");
		assertTrue(category.mkdirs());
		ExamFilesActivity library = AppTestSupport.launch();
		// Clicking the folder row opens a second library screen for that category.
		AppTestSupport.clickItem((ListView) library.findViewById(R.id.examFiles), category);
		ExamFilesActivity categoryScreen = next(library, ExamFilesActivity.class);

		// The key is padded with spaces, yet the title shows it without them, so the app trims the
		// key before asking the server.
		final DownloadExamFileActivity download = detailsFor(categoryScreen, " K3Y9 ");
		assertEquals("K3Y9", text(download, R.id.examTitle));
		// The key form closes once the exam was found.
		shadowOf(keyScreen).receiveResult(download.getIntent(), shadowOf(download).getResultCode(), null);
		assertTrue(keyScreen.isFinishing());
		// The expected size text is built with the same formatter from the served file's length,
		// cast to int.
		assertEquals(FileSystemUtil.getHumanReadableFilesize((int) served.length()), text(download, R.id.fileSize));
		final Button button = (Button) download.findViewById(R.id.downloadExam);
		assertEquals(download.getString(R.string.downloadExamFile_downloadButton), button.getText().toString());

		button.performClick();
		ShadowLooper.idleMainLooper();
		// The progress dialog's maximum is the served file's size in bytes, so progress is
		// measured against the full length.
		assertEquals(served.length(), ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
		// Once finished, the same button switches to the open label; waitFor keeps idling the main
		// looper until it does.
		waitFor(() -> download.getString(R.string.downloadExamFile_openExamButton).equals(button.getText().toString()));
		assertEquals(download.getString(R.string.notification_downloadedSuccessfully), ShadowToast.getTextOfLatestToast());
		File target = new File(category, "K3Y9.vcem");
		// Byte-for-byte equality proves the file in the category is the served one, saved under
		// the served name.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(target.toPath()));

		// A second click on the same button now opens the exam modes screen for the downloaded
		// file.
		button.performClick();
		assertEquals(target, next(download, ExamModesActivity.class).getIntent().getSerializableExtra("exam_file"));
	}

	@Test
	public void downloadEndsOnTheScreenRecreatedWhileItRan() throws Exception {
		serveSampleExamAs("K3Y9.vcem");
		ActivityController<DownloadExamFileActivity> screen = Robolectric.buildActivity(DownloadExamFileActivity.class,
				detailsFor(AppTestSupport.launch(), "K3Y9").getIntent()).setup();
		// Waits for the details to load first, so the click starts the download rather than
		// landing under the loading dialog.
		waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag(OperationInProgressDialog.TAG) == null);
		screen.get().findViewById(R.id.downloadExam).performClick();
		screen.recreate(); // the device is turned before the result comes back
		// After recreate the controller holds a new activity instance, and only that instance is
		// checked for the result.
		final DownloadExamFileActivity turned = screen.get();
		// The new instance must carry the in-progress dialog until the download ends, then show
		// the open label.
		waitFor(() -> turned.getSupportFragmentManager().findFragmentByTag(OperationInProgressDialog.TAG) == null);
		assertEquals(turned.getString(R.string.downloadExamFile_openExamButton), text(turned, R.id.downloadExam));

		// Back on the screen with the server gone, the downloaded exam is neither fetched again nor deleted.
		server.stop();
		// Going through pause and stop, then start and resume, makes the screen resume with no
		// server to answer.
		screen.pause().stop();
		ShadowLooper.idleMainLooper();
		screen.start().resume();
		// The sleep gives any background work started on resume time to run before the file is
		// checked.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertTrue(new File(AppTestSupport.library(), "K3Y9.vcem").isFile());
	}

	@Test
	public void uploadDateIsShownInLocalTimeWithSummerTimeOnlyInSummer() {
		// The default zone is process-wide, so it is restored in finally even when an assertion
		// fails.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// Expected strings use the same default DateFormat, so only the conversion is under
			// test. Berlin is UTC+1 in winter, so 10:00Z shows as 11:00, and UTC+2 in summer, so
			// 10:00Z shows as 12:00.
			DateFormat local = DateFormat.getInstance();
			assertEquals(local.format(Date.from(OffsetDateTime.parse("2024-01-15T11:00:00+01:00").toInstant())),
					DateTimeUtil.getLocalDateTime("2024-01-15T10:00:00Z"));
			assertEquals(local.format(Date.from(OffsetDateTime.parse("2024-07-15T12:00:00+02:00").toInstant())),
					DateTimeUtil.getLocalDateTime("2024-07-15T10:00:00Z"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void keyScreenNeedsAKeyAndANetwork() {
		ExamFilesActivity library = AppTestSupport.launch();
		menu(library, R.id.downloadFile);
		PrivateExamKeyActivity form = next(library, PrivateExamKeyActivity.class);
		Button go = (Button) form.findViewById(R.id.goToPrivateExam);
		EditText key = (EditText) form.findViewById(R.id.privateExamKey);
		// Go starts disabled and stays disabled for a key made only of spaces.
		assertFalse(go.isEnabled());
		key.setText("   ");
		assertFalse(go.isEnabled());
		key.setText("K3Y9");
		assertTrue(go.isEnabled());

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A Wi-Fi network in the DISCONNECTED state becomes the active one, so the key is valid
		// but there is no connection.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		go.performClick();
		assertEquals(form.getString(R.string.notification_noInternetConnection), ShadowToast.getTextOfLatestToast());
		// No details screen is started while offline.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void sameFileAlreadyThereOpensAndUnknownKeyIsNotFound() throws Exception {
		// The server offers a copy of the bundled sample under its own name.
		serveSampleExamAs("SampleExam.vce");
		ExamFilesActivity library = AppTestSupport.launch();
		// The sample the library extracted on first start has the same name and checksum.
		DownloadExamFileActivity download = detailsFor(library, "SampleExam");
		Button button = (Button) download.findViewById(R.id.downloadExam);
		// The button already reads open, so no download is needed.
		assertEquals(download.getString(R.string.downloadExamFile_openExamButton), button.getText().toString());
		button.performClick();
		assertEquals(new File(AppTestSupport.library(), "SampleExam.vce"),
				next(download, ExamModesActivity.class).getIntent().getSerializableExtra("exam_file"));

		// Nothing is served under this key.
		DownloadExamFileActivity unknown = detailsFor(library, "NO-SUCH-KEY");
		AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(unknown.getString(R.string.confirmationText_examNotFound), shadowOf(notFound).getMessage().toString());
		// Confirming the not-found alert closes the details screen.
		notFound.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void downloadedCaseStudyExamIsNotOpened() throws Exception {
		File served = serveSampleExamAs("Case.vce");
		// The sample is read as UTF-8 text so its header can be edited in place.
		String sample = new String(Files.readAllBytes(served.toPath()), "UTF-8");
		// EXAMTEXT type 4 is ExamFileType.Vce2CaseStudy, which the library refuses as unsupported.
		Files.write(served.toPath(), sample.replaceFirst("EXAMTEXT 1 1", "EXAMTEXT 1 4").getBytes("UTF-8"));
		ExamFilesActivity library = AppTestSupport.launch();
		final DownloadExamFileActivity download = detailsFor(library, "Case");
		final Button button = (Button) download.findViewById(R.id.downloadExam);
		button.performClick();
		// The download itself succeeds; only opening the exam is refused.
		waitFor(() -> download.getString(R.string.downloadExamFile_openExamButton).equals(button.getText().toString()));
		button.performClick();
		assertEquals(download.getString(R.string.notification_unsupportedExamFileType), ShadowToast.getTextOfLatestToast());
		// No exam modes screen is started.
		assertNull(shadowOf(download).getNextStartedActivity());
	}

	// 2. Send feedback

	@Test
	public void sendsFeedbackWithDeviceFields() throws Exception {
		// The account added to the shadow AccountManager is what the emails field is expected to
		// carry.
		shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.example"));
		ExamFilesActivity library = AppTestSupport.launch();
		AlertDialog compose = composeFeedback(library, "The timer is hard to read");
		compose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast follows the server's answer, so once it shows, the server has recorded the
		// post.
		waitFor(() -> context.getString(R.string.notification_feedbackSent).equals(ShadowToast.getTextOfLatestToast()));

		// Exactly one post arrived, and each field is checked under the name the server recorded
		// it by.
		assertEquals(1, server.getFeedbacks().size());
		Map<String, String> feedback = server.getFeedbacks().get(0);
		assertEquals("The timer is hard to read", feedback.get("messageBody"));
		assertEquals("user@example.com", feedback.get("emails"));
		assertEquals(Build.MODEL, feedback.get("model"));
		assertEquals(Build.DEVICE, feedback.get("device"));
		assertEquals(Build.VERSION.RELEASE, feedback.get("androidVersion"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), feedback.get("apiVersion"));
		assertEquals(context.getPackageName(), feedback.get("appName"));
		assertEquals("1.0", feedback.get("appVersionName"));
		assertEquals("1", feedback.get("appVersionCode"));
	}

	@Test
	public void blankFeedbackIsNotSentAndAnUnreachableServerIsReported() throws Exception {
		ExamFilesActivity library = AppTestSupport.launch();
		// A message of only spaces is dropped, so no toast of either kind appears.
		composeFeedback(library, "  ").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Robolectric clears toasts between tests, so null here means this click showed none.
		assertNull(ShadowToast.getTextOfLatestToast());

		server.stop();
		// With the server stopped the post fails, and the failure toast is the first toast of the
		// test.
		composeFeedback(library, "Hello").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(context.getString(R.string.notification_feedbackSendingFailed), ShadowToast.getTextOfLatestToast());
		assertTrue(server.getFeedbacks().isEmpty());
	}

	// 3. Preferences

	@Test
	public void everyPreferenceOnTheScreenIsTheOneTheAppReadsAndChangesIt() throws Exception {
		ExamFilesActivity library = AppTestSupport.launch();
		// Before any change, the library requests the user orientation and keeps the screen on.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, library.getRequestedOrientation());
		assertTrue((library.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		menu(library, R.id.preferences);
		PreferencesActivity preferencesActivity = next(library, PreferencesActivity.class);
		// The preferences screen is held by a PreferenceFragment placed in the content view.
		PreferenceScreen screen = ((PreferenceFragment) preferencesActivity.getFragmentManager()
				.findFragmentById(android.R.id.content)).getPreferenceScreen();
		Preferences preferences = Preferences.getInstance();

		// The two arrays are parallel: entry i of checkBoxes is read through Preferences and shown
		// under the key string at checkBoxKeys[i].
		PreferenceOption[] checkBoxes = { PreferenceOption.ShuffleQuestions, PreferenceOption.ShuffleAnswers,
				PreferenceOption.PreventSleepMode, PreferenceOption.DisplayPopupNotificationsDuringExam,
				PreferenceOption.NavigationBetweenQuestionsByVolumeButtons, PreferenceOption.NavigationButtonsVisible };
		int[] checkBoxKeys = { R.string.preferenceKey_shuffleQuestions, R.string.preferenceKey_shuffleAnswers,
				R.string.preferenceKey_preventSleepMode, R.string.preferenceKey_displayPopupNotificationsDuringExam,
				R.string.preferenceKey_navigateBetweenQuestionsViaVolumeButtons, R.string.preferenceKey_showNavigationButtons };
		// Six check boxes plus the orientation list and the font-size item make 6 + 2 = 8
		// preferences.
		assertEquals(checkBoxes.length + 2, screen.getPreferenceCount());
		for (int i = 0; i < checkBoxes.length; i++) {
			CheckBoxPreference box = (CheckBoxPreference) screen.findPreference(context.getString(checkBoxKeys[i]));
			// Each box must show the stored value, and clicking it must flip what Preferences
			// reads, for example from true to false.
			boolean before = preferences.getBoolPreference(context, checkBoxes[i]);
			assertEquals(checkBoxes[i].name(), before, box.isChecked());
			click(screen, box);
			assertEquals(checkBoxes[i].name(), !before, preferences.getBoolPreference(context, checkBoxes[i]));
		}

		ListPreference orientation = (ListPreference) screen.findPreference(context.getString(R.string.preferenceKey_screenOrientation));
		assertEquals(preferences.getStringPreference(context, PreferenceOption.ScreenOrientation), orientation.getValue());
		// Clicking the list preference opens a dialog, and choosing its third row (index 2) must
		// store landscape.
		click(screen, orientation);
		ShadowLooper.idleMainLooper();
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		ShadowLooper.idleMainLooper();
		assertEquals("landscape", preferences.getStringPreference(context, PreferenceOption.ScreenOrientation));

		Preference fontSize = screen.findPreference(context.getString(R.string.preferenceKey_fontSize));
		// The summary shows the stored size as a percentage, for example 100 as 100%.
		assertEquals(String.format("%d%%", preferences.getIntPreference(context, PreferenceOption.FontSize)), fontSize.getSummary());
		click(screen, fontSize);
		ShadowLooper.idleMainLooper();
		AlertDialog fontDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		HtmlView preview = (HtmlView) fontDialog.findViewById(R.id.preview);
		// The preview's font size before the bar moves is taken as its size at 100%.
		int previewSizeAt100 = preview.getSettings().getDefaultFontSize();
		((SeekBar) fontDialog.findViewById(R.id.seekBar)).setProgress(150 - 50);
		assertEquals("150%", ((TextView) fontDialog.findViewById(R.id.currentValue)).getText().toString());
		assertEquals(Math.round(previewSizeAt100 * 1.5f), preview.getSettings().getDefaultFontSize());
		// The value is stored only when the dialog is confirmed, and the summary then shows it.
		fontDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(150, preferences.getIntPreference(context, PreferenceOption.FontSize));
		assertEquals("150%", fontSize.getSummary());

		// The next screen opened is landscape and lets the screen sleep.
		menu(library, R.id.about);
		// The loop above flipped PreventSleepMode, which was on at launch as the keep-screen-on
		// flag showed, and the list chose landscape; a screen built now reads both new values.
		AboutActivity about = next(library, AboutActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, about.getRequestedOrientation());
		assertEquals(0, about.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void belowApi11TheOlderScreenSetsTheOptionsToo() throws Exception {
		// With the default options, the exam screen shows its navigation buttons.
		assertEquals(View.VISIBLE, startExam().findViewById(R.id.buttons).getVisibility());

		ExamFilesActivity library = AppTestSupport.launch();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is lowered to API 10 only around the menu call, so the app picks the older
		// preferences activity. The finally block restores it so the code after and later tests
		// see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
		try {
			menu(library, R.id.preferences);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		PreferenceScreen screen = next(library, PreferencesBelowApi11Activity.class).getPreferenceScreen();
		// The older screen lists the same eight preferences.
		assertEquals(8, screen.getPreferenceCount());
		// Clicking flips the show-navigation-buttons option, so the next exam started hides its
		// buttons.
		click(screen, screen.findPreference(context.getString(R.string.preferenceKey_showNavigationButtons)));

		assertEquals(View.GONE, startExam().findViewById(R.id.buttons).getVisibility());
	}

	// 4. About

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		ExamFilesActivity library = AppTestSupport.launch();
		menu(library, R.id.about);
		String about = text(next(library, AboutActivity.class), R.id.aboutInfo);
		// The text must begin with the app name line and then the version line; anything after
		// them is not checked.
		assertTrue(about, about.startsWith("Exam Practice\nVersion 1.0"));
	}

	// 5. The lite notice

	@Test
	public void liteNoticeTellsTheLimitsAndOpensTheFullVersionStorePage() throws Exception {
		ExamModesActivity modes = openSampleExam();
		ListView list = (ListView) modes.findViewById(R.id.examModes);
		// Row 0 of the modes list is the lite notice. With at most 5 questions per remaining
		// variant, the three variants give 5 + 3 + 2 = 10 of the 13 questions, the two numbers put
		// into the message.
		View nag = list.getAdapter().getView(0, null, list);
		// The sample has 13 questions in 4 variants (6, 3, 2, 2): 3 variants of at most 5 remain.
		assertEquals(modes.getString(R.string.examModes_liteVersionLimitationsInfo, 10, 13),
				((TextView) nag.findViewById(R.id.liteVersionLimitationsInfo)).getText().toString());
		// The full-version button must start a VIEW intent for the full app's store page.
		nag.findViewById(R.id.getFullVersion).performClick();
		Intent store = shadowOf(modes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.bradebex.vcemobileandroid", store.getDataString());
	}

	// helpers

	private static void menu(Activity activity, int itemId) {
		((SherlockFragmentActivity) activity).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(itemId)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Copies the bundled sample asset into the served folder; the key the app asks for is this
	 * name without its extension.
	 */
	private File serveSampleExamAs(String name) throws Exception {
		File exam = new File(serverFolder.getRoot(), name);
		Files.copy(context.getAssets().open("SampleExam.vce"), exam.toPath());
		return exam;
	}

	/** Menu "download" in the given library screen, types the key, Go: the details screen once loaded. */
	private DownloadExamFileActivity detailsFor(ExamFilesActivity library, String key) throws Exception {
		// Also keeps the key form in keyScreen, so a test can deliver the details screen's result
		// back to it.
		menu(library, R.id.downloadFile);
		keyScreen = next(library, PrivateExamKeyActivity.class);
		((EditText) keyScreen.findViewById(R.id.privateExamKey)).setText(key);
		keyScreen.findViewById(R.id.goToPrivateExam).performClick();
		final DownloadExamFileActivity download = next(keyScreen, DownloadExamFileActivity.class);
		// Returns only once the loading dialog is gone, whether the server found the exam or not.
		waitFor(() -> download.getSupportFragmentManager().findFragmentByTag(OperationInProgressDialog.TAG) == null);
		return download;
	}

	private static AlertDialog composeFeedback(ExamFilesActivity library, String message) {
		menu(library, R.id.sendFeedback);
		// Idling lets the dialog show before it is fetched as the latest alert.
		ShadowLooper.idleMainLooper();
		AlertDialog compose = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(compose).getView()).setText(message);
		return compose;
	}

	/**
	 * Finds the preference's row in the screen's root adapter by identity and clicks that position
	 * as a tap would; a preference that is not listed fails the test.
	 */
	private static void click(PreferenceScreen screen, Preference preference) {
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == preference) {
				screen.onItemClick(null, null, i, i);
				return;
			}
		}
		throw new AssertionError("not on the screen: " + preference.getKey());
	}

	private static ExamModesActivity openSampleExam() throws Exception {
		ExamFilesActivity library = AppTestSupport.launch();
		AppTestSupport.clickItem((ListView) library.findViewById(R.id.examFiles), new File(AppTestSupport.library(), "SampleExam.vce"));
		final ExamModesActivity modes = next(library, ExamModesActivity.class);
		// The modes list gets its adapter only once the exam file has loaded, so this waits for
		// it.
		waitFor(() -> ((ListView) modes.findViewById(R.id.examModes)).getAdapter() != null);
		return modes;
	}

	/** Sample exam → Exams → first variant → description → Start. */
	private static QuestionActivity startExam() throws Exception {
		ExamModesActivity modes = openSampleExam();
		ListView list = (ListView) modes.findViewById(R.id.examModes);
		// Skips rows that are not exam modes, such as the lite notice, and clicks the first row
		// tagged with a DataWrapper. The loop has no bound, so such a row must exist.
		for (int i = 0; ; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.getTag() instanceof ExamModesAdapter.DataWrapper) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				break;
			}
		}
		ExamVariantsActivity variants = next(modes, ExamVariantsActivity.class);
		ListView variantList = (ListView) variants.findViewById(R.id.examVariants);
		// Picks the first variant; the Start button on its description then opens the first
		// question.
		variantList.performItemClick(variantList.getAdapter().getView(0, null, variantList), 0, 0);
		ExamDescriptionActivity description = next(variants, ExamDescriptionActivity.class);
		description.findViewById(R.id.startExam).performClick();
		return next(description, QuestionActivity.class);
	}
}
