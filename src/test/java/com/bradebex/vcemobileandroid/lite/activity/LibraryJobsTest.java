/*
 * Robolectric tests that drive the exam library screens the way a user would and then check the
 * folders and files on disk, the list adapter's items, the exam database rows and the latest
 * toast. The private helpers turn each gesture into a call on the real views. A row is found by
 * its adapter item, a long press starts selection mode, and a context action is found by searching
 * the window for a shown ActionMenuView that carries that id. Every gesture ends by idling the
 * main looper, so work the activity posted has run before the next assertion. The copy tests
 * register fake StatFs figures for external storage, and they wait for the progress screen to
 * finish or join threads whose class name ends in "AddFilesThread".
 */
package com.bradebex.vcemobileandroid.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.bradebex.vcemobileandroid.lite.AppTestSupport;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.database.ExamSession;
import com.bradebex.vcemobileandroid.lite.database.ExamSessionQuestion;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.valrivio.library.sqliteorm.DatabaseEntity;

/** The exam library's jobs: categories, move, delete, adding local files, storage removed. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	@Test
	public void createCategoryAddsItToTheListButNotTwice() {
		ExamFilesActivity library = AppTestSupport.launch();

		// menuDialog takes the latest alert dialog after the menu call, so this is the dialog the
		// menu item just opened.
		AlertDialog dialog = menuDialog(library, R.id.createExamCategory);
		type(dialog, "Networking");
		click(dialog, DialogInterface.BUTTON_POSITIVE);

		File networking = new File(AppTestSupport.library(), "Networking");
		assertTrue(networking.isDirectory());
		// The test expects the new folder as the first row, ahead of the sample exam the launch
		// left in the library.
		assertEquals(networking, list(library).getAdapter().getItem(0));

		dialog = menuDialog(library, R.id.createExamCategory);
		type(dialog, "Networking");
		// The name now exists on disk, so the second dialog shows the warning and keeps its
		// positive button disabled; a duplicate folder can never be requested.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.categoryExistsWarning).getVisibility());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void renameCategoryFromSelectionMode() {
		ExamFilesActivity library = launchWith("Networking");

		File sample = new File(AppTestSupport.library(), "SampleExam.vce");
		// The long press starts selection mode with Networking checked.
		longPress(list(library), new File(AppTestSupport.library(), "Networking"));
		clickRow(list(library), sample);
		// With two items checked, rename is hidden; a second click on the sample unchecks it,
		// leaving only the category, and rename comes back.
		assertFalse(contextItem(library, R.id.rename).isVisible());
		clickRow(list(library), sample);
		contextAction(library, R.id.rename);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The rename dialog reuses the categoryName field, prefilled with the current name.
		assertEquals("Networking", ((EditText) dialog.findViewById(R.id.categoryName)).getText().toString());
		type(dialog, "Security");
		click(dialog, DialogInterface.BUTTON_POSITIVE);

		assertFalse(new File(AppTestSupport.library(), "Networking").exists());
		assertEquals(new File(AppTestSupport.library(), "Security"), list(library).getAdapter().getItem(0));
	}

	@Test
	public void moveCategoryOffersNeitherItselfNorItsSubcategories() throws Exception {
		// Routing lies inside Networking, so moving Networking must offer neither Networking nor
		// Networking/Routing as a target.
		ExamFilesActivity library = launchWith("Networking", "Networking/Routing", "Security");
		File root = AppTestSupport.library();

		longPress(list(library), new File(root, "Networking"));
		contextAction(library, R.id.move);
		MoveExamFilesActivity move = AppTestSupport.next(library, MoveExamFilesActivity.class);
		ListView targets = (ListView) move.findViewById(R.id.examCategories);
		List<File> offered = new ArrayList<File>();
		for (int i = 0; i < targets.getAdapter().getCount(); i++) {
			// Each target row's item is a Pair, and only its File half is compared.
			offered.add(((Pair<Integer, File>) targets.getAdapter().getItem(i)).second);
		}
		// Exactly two targets remain, in this order: the library root and Security.
		assertEquals(Arrays.asList(root, new File(root, "Security")), offered);

		// row() matches by adapter item, so the Pair itself is passed, found at the index of
		// Security in the collected folders.
		clickRow(targets, targets.getAdapter().getItem(offered.indexOf(new File(root, "Security"))));
		assertTrue(move.isFinishing());
		// The whole subtree moves, so Routing now sits two levels under Security.
		assertTrue(new File(root, "Security/Networking/Routing").isDirectory());
		// The library must be paused and resumed before its list shows the moved tree.
		refresh(library);
		assertEquals(Arrays.asList(new File(root, "Security"), new File(root, "SampleExam.vce")), items(list(library)));
		// The selection ended with the move, so no stale check lands on the changed list.
		assertEquals(0, list(library).getCheckedItemCount());
		assertEquals(ListView.CHOICE_MODE_NONE, list(library).getChoiceMode());
	}

	@Test
	public void deleteExamAndCategoryWithTheirSessions() throws Exception {
		ExamFilesActivity library = launchWith("Networking", "Security");
		File sample = new File(AppTestSupport.library(), "SampleExam.vce");
		File copy = new File(AppTestSupport.library(), "Networking/Copy.vce");
		// The extra line makes the copy's bytes differ from the sample's, so the two files give
		// different checksums and each session gets its own Exam row.
		Files.write(Files.toByteArray(sample), copy);
		Files.append("# another exam\n", copy, Charsets.UTF_8);
		List<ExamSession> sessions = Arrays.asList(session(sample), session(copy));
		// The checksums are taken now because both files are gone after the delete.
		List<String> checksums = Arrays.asList(FileSystemUtil.getFileCustomCrc(sample), FileSystemUtil.getFileCustomCrc(copy));

		ListView list = list(library);
		// The selection holds a whole category and a single exam, so one delete covers both kinds.
		longPress(list, new File(AppTestSupport.library(), "Networking"));
		clickRow(list, sample);
		contextAction(library, R.id.delete);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertFalse(sample.exists());
		// The category folder is removed as well, not merely emptied.
		assertFalse(copy.getParentFile().exists());
		assertEquals(0, list.getCheckedItemCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_filesDeleted), ShadowToast.getTextOfLatestToast());
		Context app = RuntimeEnvironment.getApplication();
		// For each of the two exams, its Exam row, its session and that session's question row at
		// offset 0 must all be gone.
		for (int i = 0; i < 2; i++) {
			assertNull(Exam.findByChecksum(app, checksums.get(i)));
			assertNull(DatabaseEntity.findById(app, ExamSession.class, sessions.get(i).getId()));
			assertNull(ExamSessionQuestion.findByQuestionOffset(app, sessions.get(i), 0));
		}
	}

	@Test
	public void addLocalExamFileCopiesItIntoTheCurrentCategory() throws Exception {
		ExamFilesActivity library = launchWith("Networking");
		// The file browser is expected to open the root of external storage, so the source goes in
		// a Download folder one level down.
		File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
		assertTrue(downloads.mkdir());
		File source = new File(downloads, "Routing.vce");
		Files.copy(new File(AppTestSupport.library(), "SampleExam.vce"), source);
		// The storage is given 1000 blocks in total, free and available, so the free-space check
		// lets this small copy through.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

		// Opening a category starts a new library screen for it, and files added from there go
		// into that category.
		clickRow(list(library), new File(AppTestSupport.library(), "Networking"));
		ExamFilesActivity networking = AppTestSupport.next(library, ExamFilesActivity.class);
		networking.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.addLocalFile)));
		AddLocalFilesActivity browser = AppTestSupport.next(networking, AddLocalFilesActivity.class);
		ListView files = (ListView) browser.findViewById(R.id.files);
		// The first click enters Download; the second selects the file so the add action can send
		// it.
		clickRow(files, downloads);
		clickRow(files, source);
		contextAction(browser, R.id.add);
		assertTrue(browser.isFinishing());

		// The browser started the progress screen before finishing; waitFor blocks until the copy
		// ends and the screen closes.
		final AddLocalFilesProgressActivity progress = AppTestSupport.next(browser, AddLocalFilesProgressActivity.class);
		AppTestSupport.waitFor(() -> progress.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_addedSuccessfully), ShadowToast.getTextOfLatestToast());
		File added = new File(AppTestSupport.library(), "Networking/Routing.vce");
		// The copy matches the source byte for byte.
		assertTrue(Files.equal(source, added));
		refresh(networking);
		assertEquals(Collections.singletonList(added), items(list(networking)));
	}

	@Test
	public void addingAFileWhereItLiesKeepsItAndAFailedCopyIsNotReportedAsAdded() throws Exception {
		ExamFilesActivity library = AppTestSupport.launch();
		File sample = new File(AppTestSupport.library(), "SampleExam.vce");
		long length = sample.length();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// Source and target are the same file: the add must finish without shortening or emptying
		// it.
		final AddLocalFilesProgressActivity same = progressFor(library, sample, sample);
		AppTestSupport.waitFor(() -> same.isFinishing());
		assertEquals(length, sample.length());

		File target = new File(AppTestSupport.library(), "Routing.vce");
		assertTrue(new File(target, "kept").mkdirs()); // a folder of that name: the copy can't be written
		// The output path is a folder, so the copy fails; the failure must be reported with the
		// insufficient-space text and not with the success text.
		final AddLocalFilesProgressActivity failed = progressFor(library, target, sample);
		AppTestSupport.waitFor(() -> failed.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_insufficientFreeSpaceOnSdCard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addingFilesStartsAgainAfterTheProcessWasKilled() throws Exception {
		ExamFilesActivity library = AppTestSupport.launch();
		File source = new File(Environment.getExternalStorageDirectory(), "Routing.vce");
		Files.copy(new File(AppTestSupport.library(), "SampleExam.vce"), source);
		File target = new File(AppTestSupport.library(), "Routing.vce");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// The intent is taken from the started progress screen so a second instance can be built
		// from the same request.
		Intent intent = progressFor(library, target, source).getIntent();
		Bundle state = new Bundle();
		// The second instance is paused, has its state saved, and is stopped, as the system does
		// before killing a process.
		Robolectric.buildActivity(AddLocalFilesProgressActivity.class, intent).setup().pause().saveInstanceState(state).stop();
		for (Thread thread : Thread.getAllStackTraces().keySet()) { // the process dies with its threads
			if (thread.getClass().getName().endsWith("AddFilesThread")) {
				thread.interrupt();
				// Each copy thread gets up to 10 seconds to end.
				thread.join(10000);
			}
		}
		// Whatever was copied is removed, so only a restarted copy can make the target exist
		// again.
		target.delete();
		// The saved state goes through a Parcel, as it does across a real restart, so anything
		// that cannot be parcelled fails here.
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		// The class loader lets the app's own classes be read back from the bundle.
		restored.setClassLoader(AddLocalFilesProgressActivity.class.getClassLoader());
		// setup(restored) hands the bundle in as the saved instance state, and the screen must
		// start the copy again from it.
		final AddLocalFilesProgressActivity again = Robolectric.buildActivity(AddLocalFilesProgressActivity.class, intent).setup(restored).get();
		AppTestSupport.waitFor(() -> again.isFinishing());
		assertTrue(Files.equal(source, target));
	}

	@Test
	public void addingFilesStopsOnCancelAndOnTooLittleSpace() throws Exception {
		ExamFilesActivity library = AppTestSupport.launch();
		File big = new File(Environment.getExternalStorageDirectory(), "Big.vce");
		Files.copy(new File(AppTestSupport.library(), "SampleExam.vce"), big);
		RandomAccessFile raf = new RandomAccessFile(big, "rw");
		// 1L << 29 is 536,870,912 bytes; setLength pads the sample with zeros up to that size.
		raf.setLength(1L << 29);
		raf.close();
		File target = new File(AppTestSupport.library(), "Big.vce");

		// too little free space: nothing is copied
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
		// With only 100 blocks registered, the test expects the add to stop before writing
		// anything.
		final AddLocalFilesProgressActivity full = progressFor(library, target, big);
		AppTestSupport.waitFor(() -> full.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_insufficientFreeSpaceOnSdCard), ShadowToast.getTextOfLatestToast());
		assertFalse(target.exists());

		// cancel: the copy stops and leaves no partial file
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		AddLocalFilesProgressActivity progress = progressFor(library, target, big);
		progress.findViewById(R.id.cancel).performClick();
		assertTrue(progress.isFinishing());
		// The copy threads are joined so their cleanup is finished before the target is checked.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("AddFilesThread")) {
				thread.join(10000);
			}
		}
		// The cancel toast is posted to the main looper, so the looper is idled before the toast
		// text is read.
		ShadowLooper.idleMainLooper();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_operationCancelled), ShadowToast.getTextOfLatestToast());
		assertFalse(target.exists());
	}

	@Test
	public void storageRemovedClosesOpenScreensAndTheLibrarySaysWhy() {
		ExamFilesActivity library = AppTestSupport.launch();
		library.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.addLocalFile)));
		AddLocalFilesActivity browser = AppTestSupport.next(library, AddLocalFilesActivity.class);

		// The state is set before the broadcast, so a receiver that checks the storage state sees
		// it unmounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		ShadowLooper.idleMainLooper();

		// Each screen is resumed before its checks, to let it act on the unmount when it comes
		// back.
		refresh(browser);
		assertTrue(browser.isFinishing());
		refresh(library);
		// The library shows both the unmounted notice and the missing-storage notice.
		assertTrue(dialogShown(R.string.confirmationTitle_mediaWasUnmounted));
		assertTrue(dialogShown(R.string.confirmationTitle_noSdCard));
	}

	@Test
	public void missingOrReadOnlyStorageIsReported() {
		ExamFilesActivity library = launchWithStorage(Environment.MEDIA_REMOVED);
		assertTrue(dialogShown(R.string.confirmationTitle_noSdCard));
		// Confirming the missing-storage dialog closes the library.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(library.isFinishing());

		library = launchWithStorage(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(dialogShown(R.string.confirmationTitle_sdCardNotWriteable));
		// Read-only storage gets its own dialog, and the missing-storage dialog is not shown for
		// it.
		assertFalse(dialogShown(R.string.confirmationTitle_noSdCard));
	}

	/** Starts the app, then adds the given categories to the library it extracted and shows them. */
	private static ExamFilesActivity launchWith(String... categories) {
		ExamFilesActivity library = AppTestSupport.launch();
		for (String category : categories) {
			assertTrue(new File(AppTestSupport.library(), category).mkdirs());
		}
		refresh(library);
		return library;
	}

	private static ExamFilesActivity launchWithStorage(String state) {
		// The state is set before MainActivity starts, so its launch already sees it; idling lets
		// posted dialogs appear before the caller checks them.
		ShadowEnvironment.setExternalStorageState(state);
		ExamFilesActivity library = AppTestSupport.next(Robolectric.buildActivity(MainActivity.class).setup().get(), ExamFilesActivity.class);
		ShadowLooper.idleMainLooper();
		return library;
	}

	/** The user leaves the screen and comes back to it. */
	private static void refresh(Activity activity) {
		// Pausing and then resuming replays the lifecycle of a user who leaves and returns; idling
		// runs what the resume posted.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * One target-to-source entry is handed to the same starter the app uses, and the progress
	 * screen it launches from the library is returned.
	 */
	private static AddLocalFilesProgressActivity progressFor(ExamFilesActivity from, File to, File source) {
		ActivityMediator.getInstance().startAddLocalFilesProgressActivity(from, Collections.singletonMap(to, source));
		return AppTestSupport.next(from, AddLocalFilesProgressActivity.class);
	}

	private static ListView list(ExamFilesActivity library) {
		return (ListView) library.findViewById(R.id.examFiles);
	}

	/**
	 * The adapter items are copied in order, and positions are found by equals.
	 */
	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		return items;
	}

	/** The row on screen that shows the item. */
	private static View row(ListView list, Object item) {
		// Idling first lets pending list changes lay out their rows before the lookup.
		ShadowLooper.idleMainLooper();
		int position = items(list).indexOf(item);
		assertTrue("no row for " + item, position >= 0);
		// Only visible rows have child views, so the adapter position is shifted by the first
		// visible position; for example, item 5 with first visible position 3 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(ListView list, Object item) {
		int position = items(list).indexOf(item);
		// The row view, its position and its adapter id are passed as a real tap passes them.
		list.performItemClick(row(list, item), position, list.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	private static void longPress(ListView list, Object item) {
		// The assertion requires a listener to consume the long press.
		assertTrue(row(list, item).performLongClick());
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of the selection mode's action bar (or of its overflow), as a tap on it does. */
	private static void contextAction(Activity activity, int id) {
		MenuItem item = contextItem(activity, id);
		// A hidden or disabled item fails here, instead of being performed silently through the
		// menu.
		assertTrue(item.isVisible() && item.isEnabled());
		assertTrue(((ActionMenuView) findActionMenuView(activity.getWindow().getDecorView(), id)).getMenu().performIdentifierAction(id, 0));
		ShadowLooper.idleMainLooper();
	}

	private static MenuItem contextItem(Activity activity, int id) {
		View menuView = findActionMenuView(activity.getWindow().getDecorView(), id);
		assertNotNull("no action " + id, menuView);
		return ((ActionMenuView) menuView).getMenu().findItem(id);
	}

	private static View findActionMenuView(View view, int id) {
		// Depth-first over the view tree: the first shown ActionMenuView whose menu holds the id
		// is returned, otherwise null.
		if (view instanceof ActionMenuView && view.isShown() && ((ActionMenuView) view).getMenu().findItem(id) != null) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findActionMenuView(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AlertDialog menuDialog(ExamFilesActivity library, int id) {
		library.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void type(AlertDialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.categoryName)).setText(text);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Whether a dialog with the given title is showing. */
	private static boolean dialogShown(int title) {
		// Every dialog ever shown is checked, but only one still showing counts, and its title is
		// compared as text.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && RuntimeEnvironment.getApplication().getString(title).equals(
					String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getTitle()))) {
				return true;
			}
		}
		return false;
	}

	/** A stored session, with one question row, for the exam file. */
	private static ExamSession session(File examFile) {
		// The Exam row is keyed by the file's checksum; the session is saved so it has an id
		// before its question row at offset 0 is created.
		Exam exam = Exam.findOrCreateByChecksum(RuntimeEnvironment.getApplication(), FileSystemUtil.getFileCustomCrc(examFile));
		ExamSession session = new ExamSession(RuntimeEnvironment.getApplication());
		session.setExamId(exam);
		session.save();
		ExamSessionQuestion.findOrCreateByQuestionOffset(RuntimeEnvironment.getApplication(), session, 0);
		return session;
	}
}
