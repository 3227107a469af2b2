package com.bradebex.vcemobileandroid.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.bradebex.vcemobileandroid.lite.activity.ExamFilesActivity;
import com.bradebex.vcemobileandroid.lite.activity.MainActivity;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.bradebex.vcemobileandroid.lite.webserver.WebServer;
import com.valrivio.library.sqliteorm.Database;

/** Drives the app as the launcher and a user would: mounted storage, started activities, loaders. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** The app keeps its database open in a static: a test that needs an empty one deletes its file. */
	public static void emptyDatabase() {
		new File(Database.getInstance(RuntimeEnvironment.getApplication()).getPath()).delete();
	}

	/** Mounts external storage and returns the library folder (not created). */
	public static File library() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return FileSystemUtil.getVceMobileDirectory(RuntimeEnvironment.getApplication());
	}

	/**
	 * Starts the app from its launcher activity and returns the exam library it opens. As in a new
	 * process, the static web server of an earlier test, which serves that test's cache, is gone.
	 */
	public static ExamFilesActivity launch() {
		WebServer.shutdown();
		library();
		return next(Robolectric.buildActivity(MainActivity.class).setup().get(), ExamFilesActivity.class);
	}

	/** Starts the activity that {@code from} started last, which must be of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the list row that shows the given item. */
	public static void clickItem(ListView list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				return;
			}
		}
		fail("no row for " + item);
	}

	/** Runs the main looper until the condition holds (loaders and threads post back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
