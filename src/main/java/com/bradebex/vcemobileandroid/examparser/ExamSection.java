/*
 * Holds a named section, its numeric id and the offsets of the questions it contains.
 */
package com.bradebex.vcemobileandroid.examparser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamSection implements Serializable {
	private static final long serialVersionUID = 7312291902042726429L;
	
	public static final int NO_SECTION_ID = -1;
	
	private String name;
	private int id;
	private List<Integer> questionOffsets;

	private ExamSection() { }

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public List<Integer> getQuestionOffsets() {
		return questionOffsets;
	}

	public int getQuestionCount() {
		return questionOffsets.size();
	}
	
	/**
	 * Stores a new ArrayList copy, so later changes to the argument do not reach the section.
	 * getQuestionOffsets, by contrast, returns the stored list itself, which callers can change in
	 * place.
	 */
	protected void setQuestionOffsets(List<Integer> questionOffsets) {
		List<Integer> newQuestionsOffsets = new ArrayList<Integer>();
		newQuestionsOffsets.addAll(questionOffsets);
		
		this.questionOffsets = newQuestionsOffsets;
	}
}
