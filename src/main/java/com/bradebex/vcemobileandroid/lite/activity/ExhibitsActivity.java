/*
 * Shows the exhibits attached to one question as swipeable pages and keeps the action bar subtitle
 * in step with the page shown. onCreate reads the reader, the question, the zero-based question
 * index and the question count from the intent extras, then builds the pager unless storage was
 * reported unmounted. The line indicator is bound to the pager and given this activity as its page
 * listener, so each page change calls updateActionBar, which reads the pager's current item.
 * setShouldBlockSwipeEvents passes a swipe lock through to the custom pager.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.Exhibit;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.viewpager.ExhibitsViewPagerAdapter;
import com.bradebex.vcemobileandroid.lite.widget.BlockableViewPager;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;
import com.viewpagerindicator.LinePageIndicator;

import java.util.List;

public class ExhibitsActivity extends VceMobileActivity implements ViewPager.OnPageChangeListener {
    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    protected static final String EXTRA_QUESTION = "question";
    protected static final String EXTRA_CURRENT_QUESTION_INDEX = "current_question_index";
    protected static final String EXTRA_QUESTION_COUNT = "question_count";

    /**
     * Holder for layout views.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    /**
     * Reads the exam.
     */
    private ExamFileReader reader;

    /**
     * Displayed question.
     */
    private Question question;

    /**
     * Zero-based index of current question.
     */
    private int currentQuestionIndex;

    /**
     * Current question count in exam.
     */
    private int questionCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
        question = (Question) extras.getSerializable(EXTRA_QUESTION);
        // getInt yields 0 for either value if its extra is missing.
        currentQuestionIndex = extras.getInt(EXTRA_CURRENT_QUESTION_INDEX);
        questionCount = extras.getInt(EXTRA_QUESTION_COUNT);

        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The exam name goes in the title here because the subtitle is taken up by the question
        // and exhibit position.
        getSupportActionBar().setTitle(reader.getExamDisplayName());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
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
    public void onPageSelected(int position) {
        // Recomputes the subtitle for the newly selected exhibit.
        updateActionBar();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Delegates to BlockableViewPager and so needs the pager that setupViews injects.
     */
    public void setShouldBlockSwipeEvents(boolean value) {
        viewHolder.exhibits.setShouldBlockSwipeEvents(value);
    }

    private void setupViews() {
        setContentView(R.layout.question_exhibits_container);
        Aibolit.doInjections(viewHolder, this);
        // The margin dimension is converted to pixels and truncated to int; the separator drawable
        // fills the gap between pages.
        viewHolder.exhibits.setPageMargin((int) getResources().getDimension(R.dimen.mediumPaddingValue));
        viewHolder.exhibits.setPageMarginDrawable(getResources().getDrawable(R.drawable.view_pager_separator));
        // The adapter gets the question's exhibit list together with its question offset.
        viewHolder.exhibits.setAdapter(new ExhibitsViewPagerAdapter(getSupportFragmentManager(), question.getExhibits(), question.getQuestionOffset()));

        // The indicator is switched to visible only when there is more than one exhibit; for a
        // single one it keeps whatever visibility the layout gives it.
        if (question.getExhibits().size() > 1) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
        }

        // Once bound, the indicator takes the pager's page events and forwards them, which is why
        // setupListeners attaches the listener to the indicator and not to the pager.
        viewHolder.indicator.setViewPager(viewHolder.exhibits);
        // Sets the subtitle for the first page, because the page listener is not called for the
        // page shown at start.
        updateActionBar();
    }

    private void setupListeners() {
        viewHolder.indicator.setOnPageChangeListener(this);
    }

    private void updateActionBar() {
        List<Exhibit> exhibits = question.getExhibits();
        int exhibitCount = exhibits.size();
        // The pager's current item indexes the same list that was given to the adapter.
        int currentExhibitIndex = viewHolder.exhibits.getCurrentItem();
        Exhibit currentExhibit = exhibits.get(currentExhibitIndex);
        String subtitle = "";
        // One exhibit leaves out the exhibit position; otherwise, for question index 4 of 20 on
        // exhibit index 1 of 3, the arguments are 5, 20, 2, 3 and the exhibit's title.
        if (exhibitCount == 1) {
            subtitle = getString(R.string.exhibits_subtitle_singleExhibit, currentQuestionIndex + 1, questionCount, currentExhibit.getTitle());
        } else {
            subtitle = getString(R.string.exhibits_subtitle_multipleExhibits, currentQuestionIndex + 1, questionCount, currentExhibitIndex + 1, exhibits.size(), currentExhibit.getTitle());
        }
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Holder for layout views.
     */
    private static class ViewHolder {
        /**
         * Both fields stay null until Aibolit.doInjections fills them by view id.
         */
        @InjectView(R.id.exhibitsViewPager)
        public BlockableViewPager exhibits;

        @InjectView(R.id.indicator)
        public LinePageIndicator indicator;
    }
}
