/*
 * Holds a named exam variant and the offsets of its questions, which ExamStructure collects and
 * trims.
 */
package com.bradebex.vcemobileandroid.examparser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamVariant implements Serializable {
	private static final long serialVersionUID = -1881508953587938533L;
	
	private String name;
	private List<Integer> questionOffsets;

	private ExamVariant() { }

	public String getName() {
		return name;
	}

	public List<Integer> getQuestionOffsets() {
		return questionOffsets;
	}

	public int getQuestionCount() {
		return questionOffsets.size();
	}
	
	/**
	 * Stores a fresh ArrayList copy, so a passed subList view or later changes to the argument
	 * leave this variant untouched.
	 */
	protected void setQuestionsOffsets(List<Integer> questionOffsets) {
		List<Integer> newQuestionsOffsets = new ArrayList<Integer>();
		newQuestionsOffsets.addAll(questionOffsets);
		
		this.questionOffsets = newQuestionsOffsets;
	}
}
