package com.bradebex.vcemobileandroid.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launcherOpensExamLibraryWithItsEntries() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File category = new File(FileSystemUtil.getVceMobileDirectoryOrCreate(RuntimeEnvironment.getApplication()), "Networking");
		assertTrue(category.mkdir());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ExamFilesActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		ExamFilesActivity library = Robolectric.buildActivity(ExamFilesActivity.class, next).setup().get();
		ListView list = (ListView) library.findViewById(R.id.examFiles);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(category, list.getAdapter().getItem(0));
	}
}
