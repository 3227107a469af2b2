/*
 * Shows one exam question in an HtmlView, answers that view's callbacks, and keeps the user's
 * answer in the host QuestionActivity's question cache, which all question fragments share. When
 * the view is created, the listeners are wired first. The question is then either loaded straight
 * from the cache or queued as a LoadQuestionThread through QuestionLoaderThreadsHolder, while a
 * mask and progress bar hide the content until onContentLoaded. Fill-in-the-blank text is written
 * back to the question on each edit. Point-and-shoot, hot-area and select-and-place answers are
 * edited in separate activities, and the question each one returns replaces the cached question.
 * The host must be a QuestionActivity.
 */
package com.bradebex.vcemobileandroid.lite.fragment.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.FillInTheBlankQuestion;
import com.bradebex.vcemobileandroid.examparser.question.HotAreaQuestion;
import com.bradebex.vcemobileandroid.examparser.question.PointAndShootQuestion;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.QuestionType;
import com.bradebex.vcemobileandroid.examparser.question.SelectAndPlaceQuestion;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.activity.ActivityMediator;
import com.bradebex.vcemobileandroid.lite.activity.QuestionActivity;
import com.bradebex.vcemobileandroid.lite.fragment.QuestionReviewFragment;
import com.bradebex.vcemobileandroid.lite.util.app.QuestionLoaderThreadsHolder;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnCaseStudyButtonClickedListener;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnContentLoadedListener;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnExhibitsButtonClickedListener;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnHotAreaButtonClickedListener;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnImageClickedListener;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnPointAndShootButtonClickedListener;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.callback.OnSelectAndPlaceButtonClickedListener;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

public class QuestionFragment extends Fragment implements TextWatcher,
        OnContentLoadedListener, OnImageClickedListener, OnCaseStudyButtonClickedListener,
        OnExhibitsButtonClickedListener, OnPointAndShootButtonClickedListener,
        OnHotAreaButtonClickedListener, OnSelectAndPlaceButtonClickedListener {

    /**
     * Distinct request codes let onActivityResult recognise results from the three answer editors.
     */
    final private static int POINT_AND_SHOOT_QUESTION_REQUEST_ID = 1;
    final private static int HOT_AREA_QUESTION_REQUEST_ID = 2;
    final private static int SELECT_AND_PLACE_QUESTION_REQUEST_ID = 3;

    /**
     * Argument keys are protected so QuestionReviewFragment can build the same bundle.
     */
    protected static final String EXTRA_POSITION = "position";
    protected static final String EXTRA_READER = "reader";
    protected static final String EXTRA_SHOULD_SHUFFLE_ANSWERS = "should_shuffle_answers";

    private final ViewHolder viewHolder = new ViewHolder();

    public static QuestionFragment newInstance(int position, ExamFileReader reader, boolean shouldShuffleAnswers) {
        QuestionFragment fragment = new QuestionFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_POSITION, position);
        args.putSerializable(EXTRA_READER, reader);
        args.putBoolean(EXTRA_SHOULD_SHUFFLE_ANSWERS, shouldShuffleAnswers);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.question, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the HtmlView content when the fragment is destroyed.
        viewHolder.content.clearContent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Aibolit.doInjections(viewHolder, view);

        setupListeners();
        showQuestion();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results from the three editors are accepted; a cancelled editor leaves the
        // cached question unchanged.
        if(resultCode == Activity.RESULT_OK && (requestCode == POINT_AND_SHOOT_QUESTION_REQUEST_ID || requestCode == HOT_AREA_QUESTION_REQUEST_ID || requestCode == SELECT_AND_PLACE_QUESTION_REQUEST_ID)) {

            Question question = (Question) data.getParcelableExtra("question");

            // The returned object replaces the cached question for this position, so later reads
            // see the edited answer.
            getQuestionActivity().setCachedQuestion(getPosition(), question);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole current text is written on every keystroke.
        String userAnswer = s.toString();
        QuestionActivity questionActivity = getQuestionActivity();

        if (questionActivity != null) {
            Question question = questionActivity.getCachedQuestion(getPosition());
            // Falls back to the restored question while the load has not yet cached one, so typing
            // before the load finishes still reaches a question object.
            if (question == null) {
                question = questionActivity.getRestoredQuestion(getPosition());
            }

            if (question != null && question.getType() == QuestionType.FillInTheBlank) {
                ((FillInTheBlankQuestion) question).setUserAnswer(userAnswer);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * HtmlView calls this when the content is ready; both load paths go through the cache first,
     * so getCachedQuestion returns this position's question here.
     */
    @Override
    public void onContentLoaded() {
        showLoadingIndicator(false);

        QuestionActivity questionActivity = getQuestionActivity();
        if (questionActivity != null) {
            Question question = questionActivity.getCachedQuestion(getPosition());

            if (question.getType() == QuestionType.FillInTheBlank) {
                viewHolder.userAnswer.setVisibility(View.VISIBLE);
                // setText fires onTextChanged, which writes the same value back to the question.
                viewHolder.userAnswer.setText(((FillInTheBlankQuestion) question).getUserAnswer());
            } else {
                viewHolder.userAnswer.setVisibility(View.GONE);
            }

            questionActivity.questionContentLoaded();

            // The activity keeps per-position correct-answer visibility, and it is applied again
            // after each load.
            boolean isCorrectAnswerVisible = questionActivity.isCorrectAnswerVisible(getPosition());
            setCorrectAnswerVisibility(isCorrectAnswerVisible);
        }
    }

    @Override
    public void onImageClicked(String imageFileName) {
        int questionIndex = getPosition();
        int questionOffset = getQuestionActivity().getQuestionOffset(questionIndex);
        int questionCount = getQuestionActivity().getQuestionCount();

        ExamFileReader reader = getReader();

        // The image is addressed relative to its question's folder; for offset 7 and fig.png, the
        // path is "7/fig.png".
        ActivityMediator
                .getInstance()
                .startImageViewerActivity(getActivity(), reader,
                String.format("%s/%s", questionOffset, imageFileName), questionIndex, questionCount);
    }

    @Override
    public void onCaseStudyButtonClicked() {
        int questionIndex = getPosition();
        ActivityMediator
                .getInstance()
                .startCaseStudyActivity(getActivity(), getReader(), getQuestionActivity()
                .getCachedQuestion(questionIndex), questionIndex, getQuestionActivity().getQuestionCount());
    }

    @Override
    public void onExhibitsButtonClicked() {
        int questionIndex = getPosition();
        ActivityMediator
                .getInstance()
                .startExhibitsActivity(getActivity(), getReader(), getQuestionActivity()
                .getCachedQuestion(questionIndex), questionIndex, getQuestionActivity().getQuestionCount());
    }

    @Override
    public void onPointAndShootButtonClicked() {
        // The request code is bound to the mediator so the result returns to onActivityResult, and
        // the instanceof check tells the editor whether this is review mode.
        ActivityMediator.getInstance(POINT_AND_SHOOT_QUESTION_REQUEST_ID).startPointAndShootQuestionActivity(
                this, (PointAndShootQuestion) getQuestionActivity().getCachedQuestion(getPosition()), (this instanceof QuestionReviewFragment));
    }

    @Override
    public void onHotAreaButtonClicked() {
        ActivityMediator.getInstance(HOT_AREA_QUESTION_REQUEST_ID).startHotAreaQuestionActivity(
                this, (HotAreaQuestion) getQuestionActivity().getCachedQuestion(getPosition()), (this instanceof QuestionReviewFragment));
    }

    @Override
    public void onSelectAndPlaceButtonClicked() {
        ActivityMediator.getInstance(SELECT_AND_PLACE_QUESTION_REQUEST_ID).startSelectAndPlaceQuestionActivity(
                this, (SelectAndPlaceQuestion) getQuestionActivity().getCachedQuestion(getPosition()), (this instanceof QuestionReviewFragment));
    }

    /**
     * Without a view there is no content to change, which happens before onCreateView or after the
     * view is torn down.
     */
    public void removeAnswersHighlighting() {
        if (getView() == null) {
            return;
        }

        viewHolder.content.removeAnswersHighlighting();
    }

    public void setCorrectAnswerVisibility(boolean visible) {
        setCorrectAnswerVisibility(visible, false);
    }

    public void setCorrectAnswerVisibility(boolean visible, boolean scroll) {
        // The second flag is always false on this path; only the review subclass sets it to true.
        viewHolder.content.setCorrectAnswerVisibility(visible, false, scroll);
    }

    protected ViewHolder getViewHolder() {
        return viewHolder;
    }

    private void showQuestion() {
        // Clears any old content and shows the mask before the load starts.
        showLoadingIndicator(true);

        QuestionActivity questionActivity = getQuestionActivity();
        int questionIndex = getPosition();
        boolean isQuestionCached = questionActivity.isQuestionCached(questionIndex);

        if (isQuestionCached) {
            // A cached question loads at once on this thread.
            viewHolder.content.loadQuestion(questionActivity.getCachedQuestion(questionIndex), shouldShuffleAnswers());
        } else {
            int currentQuestionIndex = questionActivity.getCurrentQuestionIndex();
            Thread thread = new LoadQuestionThread(getQuestionActivity(), viewHolder.content, getReader(), questionIndex, shouldShuffleAnswers());
            // The holder receives the thread along with its index and the current index, rather
            // than the thread being started here.
            QuestionLoaderThreadsHolder.getInstance().add(questionIndex, thread, currentQuestionIndex);
        }
    }

    private void setupListeners() {
        viewHolder.content.getCallbacks().setOnContentLoadedListener(this);
        viewHolder.content.getCallbacks().setOnImageClickedListener(this);
        viewHolder.content.getCallbacks().setOnCaseStudyButtonClickedListener(this);
        viewHolder.content.getCallbacks().setOnExhibitsButtonClickedListener(this);
        viewHolder.content.getCallbacks().setOnPointAndShootButtonClickedListener(this);
        viewHolder.content.getCallbacks().setOnHotAreaButtonClickedListener(this);
        viewHolder.content.getCallbacks().setOnSelectAndPlaceButtonClickedListener(this);

        viewHolder.userAnswer.addTextChangedListener(this);
    }

    private void showLoadingIndicator(boolean show) {
        if (show) {
            // Only showing the indicator clears content; hiding it keeps what was loaded.
            viewHolder.content.clearContent();
        }

        // INVISIBLE rather than GONE keeps the content's layout space while the mask and progress
        // bar cover it.
        viewHolder.questionContentWrapper.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        viewHolder.mask.setVisibility(show ? View.VISIBLE : View.GONE);
        viewHolder.progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * This is the question index in the activity, which getQuestionOffset maps to a reader offset.
     */
    private int getPosition() {
        return getArguments().getInt(EXTRA_POSITION);
    }

    private ExamFileReader getReader() {
        return (ExamFileReader) getArguments().getSerializable(EXTRA_READER);
    }

    private boolean shouldShuffleAnswers() {
        return getArguments().getBoolean(EXTRA_SHOULD_SHUFFLE_ANSWERS);
    }

    private QuestionActivity getQuestionActivity() {
        return ((QuestionActivity) getActivity());
    }

    /**
     * Aibolit fills these fields from the layout ids; the class is public with a protected
     * constructor so subclasses can read it through getViewHolder.
     */
    public static class ViewHolder {
        @InjectView(R.id.questionMask)
        public View mask;
        @InjectView(R.id.progressBar)
        public ProgressBar progress;
        @InjectView(R.id.questionContentWrapper)
        public RelativeLayout questionContentWrapper;
        @InjectView(R.id.questionContent)
        public HtmlView content;
        @InjectView(R.id.userAnswer)
        public EditText userAnswer;

        protected ViewHolder() {
        }
    }

}
