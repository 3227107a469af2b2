/*
 * Read-only variant of the question screen, opened from the results review. It swaps in a review
 * pager adapter, skips the finish confirmation and leaves the stored session unchanged. Its menu
 * either returns to the review list or closes the whole results flow.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.viewpager.QuestionsReviewViewPagerAdapter;
import com.bradebex.vcemobileandroid.lite.util.app.ActivityHolder;

public class QuestionReviewActivity extends QuestionActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getReader().getExamDisplayName());

        getSupportMenuInflater().inflate(R.menu.question_review, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Returns true without calling the superclass, so any changes the parent would make to the
        // menu before it is shown are not applied.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.showReview:
                finish();
                result = true;
                break;

            case R.id.finishExam:
                // Finishing the held results-review and exam-results screens, then this one, takes
                // the user past the whole results flow in a single step.
                ActivityHolder.getInstance().finish(ActivityHolder.Type.ResultsModeReview);
                ActivityHolder.getInstance().finish(ActivityHolder.Type.ExamResults);
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected boolean shouldConfirmFinish() {
        return false;
    }

    @Override
    protected FragmentStatePagerAdapter getAdapter(FragmentManager fm, int questionCount) {
        // The session's shuffle-answers setting is handed to the adapter so it can order the
        // answers in review according to that setting.
        return new QuestionsReviewViewPagerAdapter(fm, getReader(), questionCount, getSession().isShuffleAnswersEnabled());
    }

    @Override
    protected void saveSession(final boolean isCompleted) {
        // Reviewing does not change the stored session.
    }
}
