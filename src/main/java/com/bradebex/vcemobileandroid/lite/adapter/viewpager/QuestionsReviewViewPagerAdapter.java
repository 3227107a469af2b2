/*
 * Same pager as its parent, with the same page count and reader, but each page is a
 * QuestionReviewFragment instead of a QuestionFragment.
 */
package com.bradebex.vcemobileandroid.lite.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.fragment.QuestionReviewFragment;

public class QuestionsReviewViewPagerAdapter extends QuestionsViewPagerAdapter {

    public QuestionsReviewViewPagerAdapter(FragmentManager fm, ExamFileReader reader, int questionCount, boolean shouldShuffleAnswers) {
        super(fm, reader, questionCount, shouldShuffleAnswers);
    }

    @Override
    public Fragment getItem(int position) {
        // Reads the parent's private settings through its protected getters.
        return QuestionReviewFragment.newInstance(position, getReader(), shouldShuffleAnswers());
    }
}
