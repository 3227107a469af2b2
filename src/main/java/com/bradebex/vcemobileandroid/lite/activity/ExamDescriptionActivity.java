/*
 * Shows an exam's description before the exam starts. onCreate reads the reader, exam record,
 * question offsets and learning-mode flag from the intent extras. Unless storage was unmounted, it
 * builds the views, shows a loading dialog and starts loader 0, whose GetExamDescriptionTask
 * yields a file name that onLoadFinished hands to the HtmlView. When the HtmlView reports its
 * content loaded, the dialog is hidden and the view shown. Tapping an image opens the image
 * viewer, and the start button opens the question screen with the same values and finishes this
 * activity.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.dialog.OperationInProgressDialog;
import com.bradebex.vcemobileandroid.lite.task.GetExamDescriptionTask;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableIntegerList;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnContentLoadedListener;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnImageClickedListener;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.List;

public class ExamDescriptionActivity extends VceMobileActivity implements LoaderManager.LoaderCallbacks<String>, OnContentLoadedListener,
		OnImageClickedListener, View.OnClickListener {
	/**
	 * Extra keys the launching code fills; the offsets extra must be present, since getCollection
	 * is called on it without a null check.
	 */
	protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
	protected static final String EXTRA_EXAM_ID = "exam_id";
	protected static final String EXTRA_QUESTION_OFFSETS = "question_offsets";
	protected static final String EXTRA_IS_LEARNING_MODE_ENABLED = "is_learning_mode_enabled";
	private final ViewHolder viewHolder = new ViewHolder();
	private boolean isLearningModeEnabled;
	private ExamFileReader reader = null;
	private Exam exam = null;
	private List<Integer> questionOffsets = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
		// A missing id extra passes -1 to the lookup.
		exam = Exam.findById(this, Exam.class, extras.getLong(EXTRA_EXAM_ID, -1));
		questionOffsets = ((ParcelableIntegerList) extras.getParcelable(EXTRA_QUESTION_OFFSETS)).getCollection();
		isLearningModeEnabled = extras.getBoolean(EXTRA_IS_LEARNING_MODE_ENABLED, false);

		// After an unmount no views are set and no loader starts, so none of the callbacks below
		// fire for this instance.
		if (!getVceMobileApplication().wasStorageUnmounted()) {
			setupViews();
			setupListeners();

			// The dialog stays up through both the background load and the HtmlView's rendering,
			// because only onContentLoaded hides it.
			OperationInProgressDialog.show(getSupportFragmentManager(), OperationInProgressDialog.Type.Loading);
			// initLoader with the fixed id 0 reuses an existing loader of that id instead of
			// starting a second one.
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The subtitle relies on reader, which onCreate has already set.
		getSupportActionBar().setSubtitle(reader.getExamDisplayName());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new GetExamDescriptionTask(this, reader);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String examDescriptionFileName) {
		// The loader delivers a file name, not HTML text; the HtmlView loads it as an address and
		// later calls onContentLoaded.
		viewHolder.examDescription.loadAddress(examDescriptionFileName);
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {

	}

	@Override
	public void onContentLoaded() {
		// Ends the loading state begun in onCreate; the description view is made visible only now.
		OperationInProgressDialog.hide(getSupportFragmentManager());

		viewHolder.examDescription.setVisibility(View.VISIBLE);
	}

	@Override
	public void onImageClicked(String imageFileName) {
		ActivityMediator.getInstance().startImageViewerActivity(this, reader, imageFileName);
	}

	@Override
	public void onClick(View v) {
		// Only startExam registers this listener, so other views fall through with no action.
		if (v.equals(viewHolder.startExam)) {
			ActivityMediator.getInstance().startQuestionActivity(this, QuestionActivity.Mode.None, reader, exam, questionOffsets,
					isLearningModeEnabled);
			// Finishing takes the description off the back stack, so leaving the question screen
			// does not return here.
			finish();
		}
	}

	private void setupViews() {
		setContentView(R.layout.exam_description);
		// Aibolit fills the annotated ViewHolder fields by id, so it must run after
		// setContentView.
		Aibolit.doInjections(viewHolder, this);
	}

	private void setupListeners() {
		viewHolder.examDescription.getCallbacks().setOnContentLoadedListener(this);
		viewHolder.examDescription.getCallbacks().setOnImageClickedListener(this);

		viewHolder.startExam.setOnClickListener(this);
	}

	private static class ViewHolder {
		@InjectView(R.id.examDescription)
		public HtmlView examDescription;

		@InjectView(R.id.startExam)
		public Button startExam;
	}
}
