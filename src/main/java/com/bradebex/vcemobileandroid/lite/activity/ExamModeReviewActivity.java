/*
 * Lists an exam's questions for review and returns the picked row to the caller. onCreate reads
 * the reader, exam record, question offsets and the cached and restored question arrays from the
 * extras, then, unless storage was unmounted, builds the list from getAdapter. A click sets
 * RESULT_OK with a PickReviewItemIntent carrying the row position and finishes. The protected
 * getters, ViewHolder and the overridable setupViews, setupListeners and getAdapter let subclasses
 * reuse this state; the takeIncorrectQuestions button is injected but gets no listener here.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.ExamModeReviewAdapter;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.intent.PickReviewItemIntent;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableIntegerList;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.List;

public class ExamModeReviewActivity extends VceMobileActivity implements AdapterView.OnItemClickListener {
	protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
	protected static final String EXTRA_EXAM_ID = "exam_id";
	protected static final String EXTRA_QUESTION_OFFSETS = "question_offsets";
	protected static final String EXTRA_CACHED_QUESTIONS = "cached_questions";
	protected static final String EXTRA_RESTORED_QUESTIONS = "restored_questions";
	private final ViewHolder viewHolder = new ViewHolder();
	private ExamFileReader reader;
	private Exam exam;
	private List<Integer> questionOffsets;
	/**
	 * Starts empty so the adapter receives a non-null array when no cached extra is passed.
	 */
	private SparseArray<Question> cachedQuestions = new SparseArray<Question>();
	private SparseArray<Question> restoredQuestions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
		// A missing id extra passes -1 to the lookup.
		exam = Exam.findById(this, Exam.class, extras.getLong(EXTRA_EXAM_ID, -1));
		questionOffsets = ((ParcelableIntegerList) extras.getParcelable(EXTRA_QUESTION_OFFSETS)).getCollection();

		if (extras.containsKey(EXTRA_CACHED_QUESTIONS)) {
			cachedQuestions = extras.getSparseParcelableArray(EXTRA_CACHED_QUESTIONS);
		}

		// No default here: if the extra is absent, Bundle returns null and the adapter gets null.
		restoredQuestions = extras.getSparseParcelableArray(EXTRA_RESTORED_QUESTIONS);

		// After an unmount no layout or listener is set, so the screen shows nothing and no item
		// clicks can arrive.
		if (!getVceMobileApplication().wasStorageUnmounted()) {
			setupViews();
			setupListeners();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The caller gets the clicked row's position, e.g. 0 for the first row, through the result
		// intent.
		setResult(RESULT_OK, new PickReviewItemIntent(position));
		finish();
	}

	protected static class ViewHolder {
		@InjectView(R.id.takeIncorrectQuestions)
		public Button takeIncorrectQuestions;

		@InjectView(R.id.review)
		public ListView review;
	}

	/**
	 * setupViews calls getAdapter, so a subclass override of getAdapter decides what the list
	 * shows.
	 */
	protected void setupViews() {
		setContentView(R.layout.exam_review);
		Aibolit.doInjections(viewHolder, this);

		viewHolder.review.setAdapter(getAdapter());
	}

	protected void setupListeners() {
		viewHolder.review.setOnItemClickListener(this);
	}

	/**
	 * Builds the review list from the offsets and the two question arrays read in onCreate.
	 */
	protected ListAdapter getAdapter() {
		return new ExamModeReviewAdapter(this, questionOffsets, cachedQuestions, restoredQuestions);
	}

	protected ExamFileReader getReader() {
		return reader;
	}

	protected Exam getExam() {
		return exam;
	}

	protected List<Integer> getQuestionOffsets() {
		return questionOffsets;
	}

	protected SparseArray<Question> getCachedQuestions() {
		return cachedQuestions;
	}

	protected SparseArray<Question> getRestoredQuestions() {
		return restoredQuestions;
	}

	protected ViewHolder getViewHolder() {
		return viewHolder;
	}
}
