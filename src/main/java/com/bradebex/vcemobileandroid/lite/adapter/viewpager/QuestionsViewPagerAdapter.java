/*
 * Supplies a ViewPager with one QuestionFragment per page, each built from the shared exam reader
 * with the page position as its question index.
 */
package com.bradebex.vcemobileandroid.lite.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.fragment.question.QuestionFragment;

public class QuestionsViewPagerAdapter extends FragmentStatePagerAdapter {

    private final ExamFileReader reader;
    /**
     * The page count comes from the caller, not from the reader, so it sets how many questions can
     * be paged through.
     */
    private final int count;
    private final boolean shouldShuffleAnswers;

    public QuestionsViewPagerAdapter(FragmentManager fm, ExamFileReader reader, int count, boolean shouldShuffleAnswers) {
        super(fm);

        this.reader = reader;
        this.count = count;
        this.shouldShuffleAnswers = shouldShuffleAnswers;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        return QuestionFragment.newInstance(position, reader, shouldShuffleAnswers);
    }

    /**
     * Protected getters let subclasses build other fragment types from the same settings.
     */
    protected ExamFileReader getReader() {
        return reader;
    }

    protected boolean shouldShuffleAnswers() {
        return shouldShuffleAnswers;
    }
}
