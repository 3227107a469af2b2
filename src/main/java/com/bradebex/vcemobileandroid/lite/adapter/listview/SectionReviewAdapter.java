/*
 * Results-style review list in which each row shows a number taken from a supplied list instead of
 * one derived from its position.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.util.SparseArray;

import com.bradebex.vcemobileandroid.examparser.question.Question;

import java.util.List;

public class SectionReviewAdapter extends ResultsModeReviewAdapter {

    private final List<Integer> questionIndexNumbers;

    public SectionReviewAdapter(Context context, List<Integer> questionOffsets, SparseArray<Question> questions,
                                SparseArray<Question> incorrectlyAnsweredQuestions, List<Integer> questionNumbers) {
        super(context, questionOffsets, questions, incorrectlyAnsweredQuestions);
        this.questionIndexNumbers = questionNumbers;
    }

    @Override
    protected int getQuestionIndexNumber(int position) {
        // Stored indices are zero-based, so adding one gives the shown number: an entry of 4
        // displays as 5.
        return questionIndexNumbers.get(position) + 1;
    }
}
