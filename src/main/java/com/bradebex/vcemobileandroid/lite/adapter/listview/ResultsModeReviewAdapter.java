/*
 * Review list adapter for results mode that keeps its parent's behaviour and constructor
 * arguments, overriding only the correct-answer indicator flag.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.util.SparseArray;

import com.bradebex.vcemobileandroid.examparser.question.Question;

import java.util.List;

public class ResultsModeReviewAdapter extends ExamModeReviewAdapter {

    public ResultsModeReviewAdapter(Context context, List<Integer> questionOffsets, SparseArray<Question> questions,
                                    SparseArray<Question> incorrectlyAnsweredQuestions) {
        super(context, questionOffsets, questions, incorrectlyAnsweredQuestions);
    }

    @Override
    protected boolean isCorrectIndicatorVisible() {
        // Always true here, so every row shows the indicator.
        return true;
    }
}
