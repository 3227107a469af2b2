/*
 * Shows one question's case study as HTML and sends taps on its images to the image viewer.
 * onCreate reads the exam reader, the question, a zero-based question index and the question count
 * from the intent extras. setupViews then shows a loading dialog and loads the case study file,
 * and onContentLoaded reveals the view and hides that dialog. Both the case study file and any
 * clicked image are addressed relative to the question's offset, as "offset/name".
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.dialog.OperationInProgressDialog;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnContentLoadedListener;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnImageClickedListener;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

public class CaseStudyActivity extends VceMobileActivity implements OnContentLoadedListener, OnImageClickedListener
{

    /**
     * Intent extra keys; onCreate reads all four, so a caller starting this activity must supply
     * each of them.
     */
    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    protected static final String EXTRA_QUESTION = "question";
    protected static final String EXTRA_CURRENT_QUESTION_INDEX = "current_question_index";
    protected static final String EXTRA_QUESTION_COUNT = "question_count";

    private final ViewHolder viewHolder = new ViewHolder();
    private ExamFileReader reader;
    private Question question;
    private int currentQuestionIndex;
    private int questionCount;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        this.reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
        this.question = (Question) extras.getSerializable(EXTRA_QUESTION);
        this.currentQuestionIndex = extras.getInt(EXTRA_CURRENT_QUESTION_INDEX);
        this.questionCount = extras.getInt(EXTRA_QUESTION_COUNT);

        // When storage was unmounted, no layout is set and no listeners are added, so
        // viewHolder.content stays null.
        if (!getVceMobileApplication().wasStorageUnmounted())
        {
            setupViews();
            setupListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(reader.getExamDisplayName());
        // The index is zero-based, so index 0 out of 10 questions shows as 1 of 10, followed by
        // the case study title.
        getSupportActionBar().setSubtitle(getString(R.string.caseStudy_subtitle, currentQuestionIndex + 1, questionCount, question.getCaseStudy().getTitle()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isProcessed;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                isProcessed = true;
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }

        return isProcessed;
    }

    @Override
    public void onContentLoaded()
    {
        viewHolder.content.setVisibility(View.VISIBLE);
        OperationInProgressDialog.hide(getSupportFragmentManager());
    }

    @Override
    public void onImageClicked(String source)
    {
        // The image path is joined to the question offset in the same way as the case study file
        // in setupViews; for example, offset q5 and source img.png give q5/img.png. The exam
        // position is passed along with it.
        ActivityMediator.getInstance().startImageViewerActivity(this, reader, String.format("%s/%s", question.getQuestionOffset(), source), currentQuestionIndex, questionCount);
    }

    private void setupViews()
    {
        setContentView(R.layout.question_case_study);
        // Injection must run after setContentView, because it looks up the HtmlView in the layout
        // that was just set.
        Aibolit.doInjections(viewHolder, this);

        // This dialog stays up until onContentLoaded hides it.
        OperationInProgressDialog.show(getSupportFragmentManager(), OperationInProgressDialog.Type.Loading);
        String fileName = question.getCaseStudy().getFileName();
        viewHolder.content.loadAddress(String.format("%s/%s", question.getQuestionOffset(), fileName));
    }

    /**
     * Needs the view injected by setupViews, so it has to be called after setupViews.
     */
    private void setupListeners()
    {
        viewHolder.content.getCallbacks().setOnContentLoadedListener(this);
        viewHolder.content.getCallbacks().setOnImageClickedListener(this);
    }

    /**
     * Wraps all views used in this Activity in order to make them injectable
     * via Aibolit.
     */
    private static class ViewHolder
    {
        @InjectView(R.id.caseStudy) public HtmlView content;
    }

}
