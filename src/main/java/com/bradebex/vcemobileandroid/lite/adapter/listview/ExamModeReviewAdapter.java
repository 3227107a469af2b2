/*
 * Backs a review list with one row per question offset, showing the 1-based number, a summary of
 * the user's answer, a marked flag and a correct/incorrect badge. Each row's question is looked up
 * by offset, first in the cached questions and then in the restored ones. It may be found in
 * neither, and the row then keeps its incomplete defaults. Rows are recycled through a ViewHolder
 * kept in the view tag, whose fields Aibolit fills from the @InjectView ids. Subclasses can change
 * the badge visibility and the displayed numbering through two protected hooks.
 */
package com.bradebex.vcemobileandroid.lite.adapter.listview;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradebex.vcemobileandroid.examparser.question.FillInTheBlankQuestion;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.QuestionType;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.util.StringUtil;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExamModeReviewAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Question offsets in display order; row position i shows the question stored under
     * questionOffsets.get(i).
     */
    private final List<Integer> questionOffsets;
    /**
     * Searched first; restoredQuestions is consulted only when an offset has no entry here.
     */
    private final SparseArray<Question> cachedQuestions;
    private final SparseArray<Question> restoredQuestions;

    public ExamModeReviewAdapter(Context context, List<Integer> questionOffsets, SparseArray<Question> cachedQuestions, SparseArray<Question> restoredQuestions) {
        this.context = context;
        this.questionOffsets = questionOffsets;
        this.cachedQuestions = cachedQuestions;
        this.restoredQuestions = restoredQuestions;
    }

    @Override
    public int getCount() {
        return questionOffsets.size();
    }

    @Override
    public Question getItem(int position) {
        int questionOffset = questionOffsets.get(position);
        // The cached entry wins when both maps hold the offset, and the result is null when
        // neither does, which getView handles.
        Question question = cachedQuestions.get(questionOffset);
        if (question == null) {
            question = restoredQuestions.get(questionOffset);
        }
        return question;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so rows cannot be told apart by ID.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder viewHolder;
        // Inflate and inject only for a new row; a recycled row already carries its ViewHolder in
        // the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exam_review_list_item, parent, false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            Aibolit.doInjections(viewHolder, view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Question question = getItem(position);

        viewHolder.questionNumber.setText(String.valueOf(getQuestionIndexNumber(position)));
        // The answer text and badge are first reset to their incomplete and incorrect defaults,
        // because a recycled row may still show another question's values; they are overwritten
        // below only when the question is known.
        viewHolder.checkedAnswers.setText(R.string.review_incompleted);
        // Hidden here because isCorrectIndicatorVisible returns false; a subclass that overrides
        // it shows the badge.
        viewHolder.correctIndicator.setVisibility(isCorrectIndicatorVisible() ? View.VISIBLE : View.GONE);
        viewHolder.correctIndicator.setText(Html.fromHtml(context.getString(R.string.review_incorrect)));
        viewHolder.correctIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.review_question_incorrect));
        viewHolder.questionMarked.setVisibility(question != null && question.isMarked() ? View.VISIBLE : View.GONE);
        if (question != null) {
            String answer = getAnswer(question);
            // A null answer, such as a choice question with nothing checked or a blank fill-in,
            // leaves the incomplete text in place.
            if (answer != null) {
                viewHolder.checkedAnswers.setText(answer);
            }

            if (question.isCorrected()) {
                viewHolder.correctIndicator.setText(R.string.review_correct);
                viewHolder.correctIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.review_question_correct));
            }
        }

        return view;
    }

    /**
     * Hook for subclasses; this adapter never shows the correct/incorrect badge.
     */
    protected boolean isCorrectIndicatorVisible() {
        return false;
    }

    /**
     * Position 0 is shown as question 1; subclasses can renumber.
     */
    protected int getQuestionIndexNumber(int position) {
        return position + 1;
    }

    private String getAnswer(Question question) {
        String answer = null;
        // Single and multiple choice share the letter summary, the three interactive types show
        // only a fixed label, and any type not listed here yields null.
        switch (question.getType()) {
            case SingleChoice:
            case MultipleChoice:
                answer = getSingleChoiceQuestionCheckedAnswers((SingleChoiceQuestion) question);
                break;
            case FillInTheBlank:
                answer = getFillInTheBlankQuestionAnswer((FillInTheBlankQuestion) question);
                break;
            case PointAndShoot:
                answer = context.getString(R.string.question_pointAndShoot);
                break;
            case HotArea:
                answer = context.getString(R.string.question_hotArea);
                break;
            case SelectAndPlace:
                answer = context.getString(R.string.question_selectAndPlace);
                break;
        }
        return answer;
    }

    private String getSingleChoiceQuestionCheckedAnswers(SingleChoiceQuestion question) {
        String checkedAnswersLine = null;
        if (question.isRestored()) {
            List<String> checkedAnswers = new ArrayList<String>();
            String checkedAnswersLetters = question.getCheckedAnswersLetters();
            String shuffledAnswersOrder = question.getShuffledAnswersOrder();
            // Each checked letter is shown as the letter of its position in the shuffled order ('A' for the first)
            for (int i = 0; i < checkedAnswersLetters.length(); i++) {
                // For example, with shuffled order "CAB" and checked letters "A", the letter A
                // sits at index 1 and is shown as B.
                int index = shuffledAnswersOrder.indexOf(checkedAnswersLetters.substring(i, i + 1));
                checkedAnswers.add(String.valueOf((char) (index + 'A')));
            }

            // No checked letters gives null, so the row stays incomplete.
            if (!checkedAnswers.isEmpty()) {
                checkedAnswersLine = StringUtil.join(checkedAnswers, ", ");
            }
        } else {
            List<SingleChoiceQuestion.Answer> answers = question.getAnswers();
            // Sorts the list returned by getAnswers in place by position letter, so the joined
            // letters come out in order, such as "A, C" rather than "C, A".
            Collections.sort(answers, new Comparator<SingleChoiceQuestion.Answer>() {
                @Override
                public int compare(SingleChoiceQuestion.Answer lhs, SingleChoiceQuestion.Answer rhs) {
                    return lhs.getPositionLetter().compareTo(rhs.getPositionLetter());
                }
            });

            // Collections2.filter returns a live view over the sorted list rather than a copy, so
            // the letter order is kept.
            Collection<SingleChoiceQuestion.Answer> checkedAnswers = Collections2.filter(answers, new Predicate<SingleChoiceQuestion.Answer>() {
                @Override
                public boolean apply(SingleChoiceQuestion.Answer answer) {
                    return answer.isChecked();
                }
            });

            if (!checkedAnswers.isEmpty()) {
                checkedAnswersLine = StringUtil.join(
                        checkedAnswers,
                        ", ",
                        new StringUtil.GetTextValueCallback<SingleChoiceQuestion.Answer>() {
                            @Override
                            public String getValue(SingleChoiceQuestion.Answer answer) {
                                return answer.getPositionLetter();
                            }
                        }
                );
            }
        }
        return checkedAnswersLine;
    }

    private String getFillInTheBlankQuestionAnswer(FillInTheBlankQuestion question) {
        String answer = question.getUserAnswer();
        // Whitespace-only answers count as unanswered; a non-blank answer is returned untrimmed.
        return answer.trim().length() > 0 ? answer : null;
    }

    /**
     * Fields are filled by Aibolit from the layout ids in their annotations when the row is
     * inflated.
     */
    private static class ViewHolder {
        @InjectView(R.id.questionNumber)
        public TextView questionNumber;
        @InjectView(R.id.questionMarked)
        public TextView questionMarked;
        @InjectView(R.id.questionCorrectIndicator)
        public TextView correctIndicator;
        @InjectView(R.id.answersLetters)
        public TextView checkedAnswers;
    }
}
