/*
 * Follows the launch chain the way a device would. It builds the launcher activity, lets its
 * main-looper work run, then builds whatever activity it started, and repeats until an activity
 * starts nothing. It then prints that last screen's title and visible texts. Printing walks the
 * decor view tree, and list views are printed row by row from their adapters rather than from
 * their laid-out children.
 */
package com.bradebex.vcemobileandroid.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its MAIN/LAUNCHER intent on Robolectric and prints the screen it ends on. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		// Each pass builds the activity the previous one started, so when the loop ends `activity`
		// holds the screen the chain stopped on.
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			// Idling runs the work the activity posted during setup, which may be what starts the
			// next activity.
			ShadowLooper.idleMainLooper();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// ListView is tested before ViewGroup, which it extends. Its rows come from the adapter,
		// so rows that were never laid out still print, each joined into one line and numbered
		// from 1.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getAdapter().getView(i, null, list), row);
				System.out.println("  row " + (i + 1) + ":" + row);
			}
		} else if (view instanceof TextView) {
			// Buttons and edit fields extend TextView, so their text also prints here.
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Collects the non-empty texts of visible TextViews under a row, each after a space. For
	 * example, a row holding A and B gives " A B". Only the TextView's own visibility is checked.
	 */
	private static void texts(View view, StringBuilder row) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			row.append(' ').append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}
}
