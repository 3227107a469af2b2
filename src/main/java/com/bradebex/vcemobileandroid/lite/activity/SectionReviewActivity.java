/*
 * Narrows the results review to one section of the exam. Before the parent's onCreate runs, it
 * reads the section id and the display index numbers of that section's questions. It titles the
 * action bar with the section's name, or with a generic label for questions that have no section.
 * It passes the index numbers on to the list adapter.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.Menu;
import com.bradebex.vcemobileandroid.examparser.ExamSection;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.adapter.listview.SectionReviewAdapter;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableIntegerList;

import java.util.List;

public class SectionReviewActivity extends ResultsModeReviewActivity {

    protected static final String EXTRA_SECTION_ID = "section_id";
    protected static final String EXTRA_QUESTION_INDEX_NUMBERS = "question_index_numbers";
    private List<Integer> questionIndexNumbers;
    private int sectionID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so questionIndexNumbers and sectionID are
        // already set for anything the superclass sets up during its own onCreate.
        Bundle extras = getIntent().getExtras();
        // The extra must be a ParcelableIntegerList; if it is missing, getParcelable returns null
        // and getCollection throws NullPointerException.
        questionIndexNumbers = ((ParcelableIntegerList) extras.getParcelable(EXTRA_QUESTION_INDEX_NUMBERS)).getCollection();
        sectionID = extras.getInt(EXTRA_SECTION_ID);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String actionBarTitle;
        // NO_SECTION_ID marks questions that belong to no section; they get a fixed label because
        // there is no section whose name can be looked up.
        if (sectionID == ExamSection.NO_SECTION_ID) {
            actionBarTitle = getString(R.string.examResult_questionsWithoutSection);
        } else {
            actionBarTitle = getReader().getExamStructure().getSectionById(sectionID).getName();
        }
        getSupportActionBar().setTitle(getString(R.string.sectionReview_title, actionBarTitle));
        // The superclass still builds its menu after the title is set, including the optional
        // score-report item.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected ListAdapter getAdapter() {
        return new SectionReviewAdapter(this, getQuestionOffsets(), getCachedQuestions(), getRestoredQuestions(),
                questionIndexNumbers);
    }
}
