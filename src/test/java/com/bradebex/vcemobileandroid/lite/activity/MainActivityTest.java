/*
 * Robolectric tests of the app's entry path and the library list. MainActivity starts
 * ExamFilesActivity and finishes, and the library's list is rebuilt from the files on disk, hiding
 * files that are not exams. Each exam file's icon follows from its EXAMTEXT header.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradebex.vcemobileandroid.lite.AppTestSupport;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launcherOpensExamLibraryWithItsEntries() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The category exists before the first launch, so the very first listing must contain it.
		File category = new File(FileSystemUtil.getVceMobileDirectoryOrCreate(RuntimeEnvironment.getApplication()), "Networking");
		assertTrue(category.mkdir());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The intent MainActivity started is replayed to build the library screen.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ExamFilesActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		ExamFilesActivity library = Robolectric.buildActivity(ExamFilesActivity.class, next).setup().get();
		ListView list = (ListView) library.findViewById(R.id.examFiles);
		// The list holds exactly one entry, the category.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(category, list.getAdapter().getItem(0));
	}

	@Test
	public void libraryListsExamFilesWithTheirTypeIconsAndHidesOtherFiles() throws Exception {
		AppTestSupport.launch();
		File root = AppTestSupport.library();
		File sample = new File(root, "SampleExam.vce");
		// Standard.vce is the sample with its "EXAMTEXT 1 1" header changed to "EXAMTEXT 1 3", so
		// the two files differ only in that header.
		String standard = new String(Files.readAllBytes(sample.toPath()), StandardCharsets.UTF_8).replaceFirst("EXAMTEXT 1 1", "EXAMTEXT 1 3");
		Files.write(new File(root, "Standard.vce").toPath(), standard.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "notes.txt").toPath(), "not an exam".getBytes(StandardCharsets.UTF_8));

		// A second launch lists the files written after the first; notes.txt is left out, leaving
		// two entries.
		ListView list = (ListView) AppTestSupport.launch().findViewById(R.id.examFiles);
		assertEquals(Arrays.asList(sample, new File(root, "Standard.vce")),
				Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(R.drawable.ic_exam_file_vcem, icon(list, 0));
		assertEquals(R.drawable.ic_exam_file_vce, icon(list, 1));
	}

	private static int icon(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, and the shadow reports which
		// drawable resource the icon came from.
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.examIcon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
