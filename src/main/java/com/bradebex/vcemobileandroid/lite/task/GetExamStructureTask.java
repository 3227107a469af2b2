/*
 * Validates an exam file and, when it passes, preparses it and finds or creates the database Exam
 * matched by the file's partial CRC. The result pairs a validity flag with the reader and the
 * exam. An invalid file gives false with both inner values null, so callers must test the flag
 * first. Every loader start repeats the work.
 */
package com.bradebex.vcemobileandroid.lite.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Pair;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.database.Exam;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;

import java.io.File;

public class GetExamStructureTask extends AsyncTaskLoader<Pair<Boolean, Pair<ExamFileReader, Exam>>> {

	private final File examFile;

	public GetExamStructureTask(Context context, File examFile) {
		super(context);
		this.examFile = examFile;
	}

	@Override
	public Pair<Boolean, Pair<ExamFileReader, Exam>> loadInBackground() {
		Pair<Boolean, Pair<ExamFileReader, Exam>> result;
		ExamFileReader reader = new ExamFileReader(examFile);
		if (!reader.solidValidate()) {
			result = new Pair<Boolean, Pair<ExamFileReader, Exam>>(
					false, new Pair<ExamFileReader, Exam>(null, null)
			);
		} else {
			reader.preparse();
			// getFileCustomCrc reads only the file's length and its first and last 1024 bytes, so
			// large files are matched without reading them whole.
			Exam exam = Exam.findOrCreateByChecksum(getContext().getApplicationContext(), FileSystemUtil.getFileCustomCrc(examFile));
			result = new Pair<Boolean, Pair<ExamFileReader, Exam>>(true, new Pair<ExamFileReader, Exam>(reader, exam));
		}
		return result;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
