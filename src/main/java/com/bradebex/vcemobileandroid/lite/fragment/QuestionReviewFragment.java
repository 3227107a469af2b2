/*
 * A question screen in review mode: it reuses QuestionFragment's loading and display, then locks
 * the answers and shows the correct ones once the content is loaded.
 */
package com.bradebex.vcemobileandroid.lite.fragment;

import android.os.Bundle;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.fragment.question.QuestionFragment;

public class QuestionReviewFragment extends QuestionFragment {

    /**
     * This hides the base factory, so creating through this class always yields a review fragment
     * with the same three arguments.
     */
    public static QuestionFragment newInstance(int position, ExamFileReader reader, boolean shouldShuffleAnswers) {
        return createReviewInstance(position, reader, shouldShuffleAnswers);
    }

    public static QuestionReviewFragment createReviewInstance(int position,
                                                              ExamFileReader reader, boolean shouldShuffleAnswers) {
        QuestionReviewFragment fragment = new QuestionReviewFragment();

        Bundle args = new Bundle();
        args.putInt(QuestionFragment.EXTRA_POSITION, position);
        args.putSerializable(QuestionFragment.EXTRA_READER, reader);
        args.putBoolean(QuestionFragment.EXTRA_SHOULD_SHUFFLE_ANSWERS, shouldShuffleAnswers);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onContentLoaded() {
        // The base runs first so the answer field and correct-answer state are set up before they
        // are overridden here.
        super.onContentLoaded();

        getViewHolder().userAnswer.setEnabled(false);
        getViewHolder().content.disableAnswers();
        // The base class passes false as the second flag, while review mode passes true.
        getViewHolder().content.setCorrectAnswerVisibility(true, true, false);
    }

}
