/*
 * Summarises exam results per section: one row for each section that has questions among the given
 * offsets, plus a first row for questions without a section when any exist. The constructor maps
 * each question offset to its section ID, taken from the loaded question when one is found in the
 * cached or restored questions and otherwise from the reader. It then derives the section list and
 * the no-section flag from that map. Each row counts its questions and correctly answered ones by
 * scanning the offsets and shows the correct share as a rounded percentage, and its tag is a
 * DataWrapper exposing the row's section ID.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.ExamSection;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.lite.R;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExamResultsSectionsReviewAdapter extends BaseAdapter {
    private final Context context;
    private final ExamFileReader reader;
    private final List<Integer> questionOffsets;
    private final SparseArray<Question> cachedQuestions;
    private final SparseArray<Question> restoredQuestions;
    /**
     * Section ID per question offset; the constructor gives every offset in questionOffsets an
     * entry.
     */
    private final SparseIntArray questionsSectionsId;
    /**
     * Distinct section IDs other than the no-section ID, in HashSet iteration order rather than
     * exam order.
     */
    private final List<Integer> sectionIds;
    private final boolean isExistsQuestionsWithoutSection;

    public ExamResultsSectionsReviewAdapter(Context context,
                                            ExamFileReader reader,
                                            List<Integer> questionOffsets,
                                            SparseArray<Question> cachedQuestions,
                                            SparseArray<Question> restoredQuestions) {
        this.context = context;
        this.reader = reader;
        this.questionOffsets = questionOffsets;
        this.cachedQuestions = cachedQuestions;
        this.restoredQuestions = restoredQuestions;
        questionsSectionsId = new SparseIntArray();
        for (int questionOffset : questionOffsets) {
            Question question = getQuestion(questionOffset);
            int sectionId = question != null ? question.getSectionId() : reader.getQuestionSectionId(questionOffset);
            questionsSectionsId.put(questionOffset, sectionId);
        }
        // Must run after the map is filled, since both this line and the next read
        // questionsSectionsId.
        this.sectionIds = getSectionIds();
        // Section ID -1 marks questions that belong to no section
        isExistsQuestionsWithoutSection = getQuestionCount(ExamSection.NO_SECTION_ID) > 0;
    }

    @Override
    public int getCount() {
        int count = sectionIds.size();
        if (isExistsQuestionsWithoutSection) {
            // One extra row, at position 0, for questions without a section.
            count++;
        }
        return count;
    }

    @Override
    public ExamSection getItem(int position) {
        List<ExamSection> sections = reader.getExamStructure().getSections();
        // Here position indexes sectionIds directly, so callers subtract the no-section row first;
        // the section is found by a linear search of the exam structure, and an ID missing from it
        // throws.
        int sectionId = sectionIds.get(position);
        for (ExamSection section : sections) {
            if (section.getId() == sectionId) {
                return section;
            }
        }
        throw new RuntimeException(String.format("Section with ID %s not found.", sectionId));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        DataWrapper dataWrapper;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exam_result_sections_review_list_item, parent, false);
            viewHolder = new ViewHolder();
            dataWrapper = new DataWrapper(viewHolder);
            Aibolit.doInjections(viewHolder, view);
            view.setTag(dataWrapper);
        } else {
            dataWrapper = (DataWrapper) view.getTag();
            viewHolder = dataWrapper.getViewHolder();
        }

        int sectionId = getSectionId(position);
        // Stored on the tag so code holding the row view can tell which section it shows; it is
        // reset on every bind because views are recycled.
        dataWrapper.setSectionID(sectionId);
        viewHolder.sectionName.setText(getSectionName(sectionId, position));
        viewHolder.questionCount.setText(context.getString(R.string.questionsCount, getQuestionCount(sectionId)));
        viewHolder.correctAnswers.setText(context.getString(R.string.examResult_sectionsReviewCorrect, getCorrectQuestionPercents(sectionId)));

        return view;
    }

    private int getCorrectQuestionPercents(int sectionId) {
        // Float division happens before scaling: 3 correct of 4 gives 0.75 * 100 = 75, and 2 of 3
        // gives 66.67, rounded to 67. Every shown row has at least one question, because
        // sectionIds and the no-section row both come from the mapped offsets.
        return Math.round(((float) getCorrectQuestionCount(sectionId) / getQuestionCount(sectionId)) * 100);
    }

    private int getCorrectQuestionCount(int sectionId) {
        int count = 0;
        List<Integer> sectionQuestionOffsets = getSectionQuestionOffsets(sectionId);
        for (int questionOffset : sectionQuestionOffsets) {
            Question question = getQuestion(questionOffset);
            // Questions found in neither map count as not correct.
            if (question != null && question.isCorrected()) {
                count++;
            }
        }
        return count;
    }

    private int getSectionId(int position) {
        // With a no-section row, position 0 maps to NO_SECTION_ID and position 2 to sectionIds
        // index 1; without it, positions map one to one.
        return isExistsQuestionsWithoutSection && position == 0 ? ExamSection.NO_SECTION_ID : getItem(position - (isExistsQuestionsWithoutSection ? 1 : 0)).getId();
    }

    private String getSectionName(int sectionId, int position) {
        // Uses the same position shift as getSectionId to find the section name.
        return sectionId == ExamSection.NO_SECTION_ID ? context.getString(R.string.examResult_questionsWithoutSection) : getItem(position - (isExistsQuestionsWithoutSection ? 1 : 0)).getName();
    }

    private int getQuestionCount(int sectionId) {
        // Each call rescans all offsets, and binding one row scans them three times.
        return getSectionQuestionOffsets(sectionId).size();
    }

    private List<Integer> getSectionQuestionOffsets(int sectionId) {
        List<Integer> sectionQuestionOffsets = new ArrayList<Integer>();
        for (int questionOffset : questionOffsets) {
            if (questionsSectionsId.get(questionOffset) == sectionId) {
                sectionQuestionOffsets.add(questionOffset);
            }
        }
        return sectionQuestionOffsets;
    }

    private List<Integer> getSectionIds() {
        // A set drops duplicates, since many questions share a section.
        Set<Integer> sectionIds = new HashSet<Integer>();
        for (int questionOffset : questionOffsets) {
            int sectionId = questionsSectionsId.get(questionOffset);
            if (sectionId != ExamSection.NO_SECTION_ID) {
                sectionIds.add(sectionId);
            }
        }
        return new ArrayList<Integer>(sectionIds);
    }

    private Question getQuestion(int questionOffset) {
        // Same lookup order as the section mapping: cached first, then restored, and null when in
        // neither.
        Question question = cachedQuestions.get(questionOffset);
        if (question == null) {
            question = restoredQuestions.get(questionOffset);
        }
        return question;
    }

    private static class ViewHolder {
        @InjectView(R.id.sectionName)
        public TextView sectionName;
        @InjectView(R.id.questionCount)
        public TextView questionCount;
        @InjectView(R.id.correctAnswers)
        public TextView correctAnswers;
    }

    /**
     * An inner (non-static) class, so each instance keeps a reference to its adapter.
     */
    public class DataWrapper {
        private final ViewHolder viewHolder;
        private int sectionID;

        protected DataWrapper(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        public int getSectionID() {
            return sectionID;
        }

        protected ViewHolder getViewHolder() {
            return viewHolder;
        }

        protected void setSectionID(int sectionID) {
            this.sectionID = sectionID;
        }
    }
}
