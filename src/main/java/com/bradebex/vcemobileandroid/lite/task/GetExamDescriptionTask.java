/*
 * Reads the exam description from the given ExamFileReader on a loader background thread. No
 * result is kept, so every start of the loader reads it again.
 */
package com.bradebex.vcemobileandroid.lite.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;

public class GetExamDescriptionTask extends AsyncTaskLoader<String> {

	private final ExamFileReader reader;

	public GetExamDescriptionTask(Context context, ExamFileReader reader) {
		super(context);
		this.reader = reader;
	}

	@Override
	public String loadInBackground() {
		return reader.getExamDescription(getContext());
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
