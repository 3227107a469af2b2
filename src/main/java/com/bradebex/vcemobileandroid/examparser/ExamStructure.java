/*
 * Holds the parsed layout of an exam: variants and sections that list question offsets, plus the
 * passing score, the description location and a pointer handed back to the native parser. In the
 * lite build, the first call to getExams, getSections or getQuestionsOffsets trims this data in
 * place and records the untrimmed question count. getSectionById and the other getters do not
 * trigger the trimming.
 */
package com.bradebex.vcemobileandroid.examparser;

import com.bradebex.vcemobileandroid.lite.Constants;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExamStructure implements Serializable {
	private static final long serialVersionUID = 651513699130805940L;

	private int passingScore;
	private List<ExamVariant> exams;
	private List<ExamSection> sections;
	private boolean hasDescription;
	private int descriptionOffset;
	private boolean containsUnsupportedQuestions;

	private long extraDataPointer = 0;
	
	/**
	 * -1 means trimming has not run yet. In the full build it stays -1, so getRealQuestionCount
	 * returns -1 there.
	 */
	private int realQuestionCount = -1;

	private ExamStructure() {}

	public boolean containsUnsupportedQuestions() {
		return containsUnsupportedQuestions;
	}

	public int getPassingScore() {
		return passingScore;
	}

	public boolean hasDescription() {
		return hasDescription;
	}

	public int getDescriptionOffset() {
		return descriptionOffset;
	}

	public List<ExamVariant> getExams() {
		removeQuestionsForLiteVersion();
		return exams;
	}
	
	public List<ExamSection> getSections() {
		removeQuestionsForLiteVersion();
		return sections;
	}

	public List<Integer> getQuestionsOffsets() {
		removeQuestionsForLiteVersion();
		
		List<Integer> questionsOffsets = new ArrayList<Integer>();
		for (ExamVariant examVariant : exams) {
			questionsOffsets.addAll(examVariant.getQuestionOffsets());
		}
		return questionsOffsets;
	}

	public int getQuestionCount() {
		return getQuestionsOffsets().size();
	}
	
	public int getRealQuestionCount() {
		return this.realQuestionCount;
	}

	/**
	 * Linear scan that returns the first section with the given id, or null when none matches.
	 */
	public ExamSection getSectionById(final int id) {
		Collection<ExamSection> matchedSections = Collections2.filter(sections,
				new Predicate<ExamSection>() {
					@Override
					public boolean apply(ExamSection examSection) {
						return (examSection.getId() == id);
					}
			});
		return (matchedSections.size() > 0) ? matchedSections.iterator().next() : null;
	}

	protected long getExtraDataPointer() {
		return extraDataPointer;
	}
	
	/**
	 * Remove questions that we do not need for lite version.
	 */
	private void removeQuestionsForLiteVersion() {
		if (!Constants.IS_LITE_VERSION || this.realQuestionCount != -1) {
			return;
		}
		
		// Set real question count from exam file. 
		this.realQuestionCount = 0;
		// Because realQuestionCount is already 0, not -1, the nested call back into this method
		// through getQuestionsOffsets returns at once instead of recursing. The count taken is
		// therefore the untrimmed total.
		this.realQuestionCount = getQuestionCount();
		
		Set<Integer> questionOffsetsToDelete = new HashSet<Integer>();
		
		// Remove unavailable exams.
		for (int i = exams.size() - 1; i >= Constants.LiteVersionLimitations.MAX_AVAILABLE_EXAMS_FROM_FILE; i--) {
			// Walks from the last exam down to the limit index, so removing by index never shifts
			// an entry not yet visited. With a limit of 2 and 4 exams, indexes 3 and then 2 are
			// removed.
			ExamVariant examVariant = exams.get(i);
			questionOffsetsToDelete.addAll(examVariant.getQuestionOffsets());
			exams.remove(i);
		}

		// Remove unavailable questions.
		for (ExamVariant examVariant : exams) {
			int questionCount = examVariant.getQuestionOffsets().size();
			if (questionCount > Constants.LiteVersionLimitations.MAX_AVAILABLE_QUESTIONS_PER_EXAM) {
				List<Integer> questionOffsets = examVariant.getQuestionOffsets();
				// subList is a view of the current list, so its offsets are copied into the set
				// before setQuestionsOffsets swaps in a new list holding only the allowed ones.
				List<Integer> questionOffsetsToDeleteSingleExam = questionOffsets.subList(Constants.LiteVersionLimitations.MAX_AVAILABLE_QUESTIONS_PER_EXAM,
																						  questionCount);
				questionOffsetsToDelete.addAll(questionOffsetsToDeleteSingleExam);
				
				examVariant.setQuestionsOffsets(questionOffsets.subList(0, Constants.LiteVersionLimitations.MAX_AVAILABLE_QUESTIONS_PER_EXAM));
			}
		}
		
		// Remove all questions offsets belonging to unavailable exams and questions from $sections.
		for (ExamSection examSection : sections) {
			// The section's own list is edited in place and then passed to setQuestionOffsets,
			// which stores a copy of it.
			List<Integer> sectionQuestionOffsets = examSection.getQuestionOffsets();
			sectionQuestionOffsets.removeAll(questionOffsetsToDelete);
			examSection.setQuestionOffsets(sectionQuestionOffsets);
		}
		
		// Remove all sections that do not have questions.
		sections = new ArrayList<ExamSection>(Collections2.filter(sections, new Predicate<ExamSection>() {
																				@Override
																				public boolean apply(ExamSection examSection) {
																					// Keeps only sections left with at least one offset.
																					// The filtered view is copied into a new ArrayList,
																					// so sections no longer depends on the old list.
																					return (examSection.getQuestionOffsets().size() > 0);
																				}
																		   }));
	}
}
