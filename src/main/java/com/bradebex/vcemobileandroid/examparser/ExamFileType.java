/*
 * Maps the integer type codes from the native parser to constants, each carrying the drawable used
 * as the file's icon; Unknown, code 0, has icon id 0.
 */
package com.bradebex.vcemobileandroid.examparser;

import android.util.SparseArray;

import com.bradebex.vcemobileandroid.lite.R;

import java.util.EnumSet;

public enum ExamFileType {
	Unknown(0, 0),
	Vcem(1, R.drawable.ic_exam_file_vcem),
	VceCaseStudy(2, R.drawable.ic_exam_file_vce),
	VceStandard(3, R.drawable.ic_exam_file_vce),
	Vce2CaseStudy(4, R.drawable.ic_exam_file_vce),
	Vce2Standard(5, R.drawable.ic_exam_file_vce);
	
	private final int type;
	private final int examFileIconResId;

	private static final SparseArray<ExamFileType> lookup = new SparseArray<ExamFileType>();

	static {
		for (ExamFileType examFileType : EnumSet.allOf(ExamFileType.class)) {
			lookup.put(examFileType.type, examFileType);
		}
	}

	/**
	 * Returns null for a code not in the table, such as 6 or -1, since SparseArray.get yields null
	 * for a missing key.
	 */
	protected static ExamFileType get(int examFileType) {
		return lookup.get(examFileType);
	}

	private ExamFileType(int type, int iconResId) {
		this.type = type;
		this.examFileIconResId = iconResId;
	}

	protected int getExamFileIconResId() {
		return this.examFileIconResId;
	}
}
