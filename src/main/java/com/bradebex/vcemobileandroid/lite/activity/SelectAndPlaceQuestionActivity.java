/*
 * Shows a select-and-place question's task image in an area view and hands the edited question
 * back to the caller. onCreate reads the question and review flag from the intent extras, and
 * builds the views only if storage was not unmounted. The task image is decoded once, shown by
 * setupViews and recycled in onDestroy. Outside review mode the menu offers reset and apply, and
 * apply stores the question as the result before finishing.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.question.SelectAndPlaceQuestion;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.widget.SelectAndPlaceQuestionAreaView;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;

/**
 * Activity which allows user to answer on a Select And Place Question.
 */
public class SelectAndPlaceQuestionActivity extends VceMobileActivity {

	/**
	 * Intent extra keys for the launching code. The question is read as a Parcelable and the flag
	 * as a boolean, which is false when absent.
	 */
	protected static final String EXTRA_QUESTION = "extra_question";
	protected static final String EXTRA_IS_IN_REVIEW_MODE = "extra_is_in_offline_mode";

	private final ViewHolder viewHolder = new ViewHolder();

	private SelectAndPlaceQuestion question;
	private boolean isInReviewMode;
	/**
	 * Decoded lazily by getTaskImageBitmap and owned by this activity until onDestroy recycles it.
	 */
	private Bitmap taskImageBitmap = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		question = (SelectAndPlaceQuestion) bundle.getParcelable(EXTRA_QUESTION);
		isInReviewMode = bundle.getBoolean(EXTRA_IS_IN_REVIEW_MODE);

		if (!getVceMobileApplication().wasStorageUnmounted()) {
			setupViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (taskImageBitmap != null && !taskImageBitmap.isRecycled()) {
			// Recycling frees the pixel memory at once. The null and isRecycled checks skip an
			// image that never decoded or was already freed.
			taskImageBitmap.recycle();
			taskImageBitmap = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// In review mode no reset or apply items exist, so together with the disabled view the
		// answer stays read-only.
		if(!isInReviewMode) {
			getSupportMenuInflater().inflate(R.menu.drag_and_drop_question, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
				finish();
				return true;
			case R.id.resetAnswer:
				question.resetAnswer();
				viewHolder.image.setQuestion(question);
				return true;
			case R.id.applyAnswer:
				applyAnswer();
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupViews() {
		setContentView(R.layout.select_and_place_question);
		// Must follow setContentView, because it fills viewHolder.image from the inflated layout.
		Aibolit.doInjections(viewHolder, this);

		viewHolder.image.setImageBitmap(getTaskImageBitmap());
		viewHolder.image.setEnabled(!isInReviewMode);
		viewHolder.image.setQuestion(question);
	}

	private Bitmap getTaskImageBitmap() {
		if (taskImageBitmap == null) {

			// The path is cache dir / question offset / task image file name. decodeFile returns
			// null if the file is missing or undecodable, and a later call then tries again.
			File cacheDir = new File(getCacheDir(), String.valueOf(question.getQuestionOffset()));
			File taskImageFile = new File(cacheDir, question.getTaskImageFileName());
			this.taskImageBitmap = BitmapFactory.decodeFile(taskImageFile.getAbsolutePath());
		}

		return taskImageBitmap;
	}

	private void applyAnswer() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("question", question);
		setResult(RESULT_OK, new Intent().putExtras(bundle));
	}


	private class ViewHolder {
		@InjectView(value = R.id.image)
		SelectAndPlaceQuestionAreaView image;
	}
}
