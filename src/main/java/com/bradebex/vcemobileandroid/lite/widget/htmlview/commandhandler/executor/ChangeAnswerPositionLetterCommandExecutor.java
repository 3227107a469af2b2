/*
 * Moves one answer to a new position letter on the current question, as the page reported, then
 * refreshes the activity's cached copy.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor;

import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.activity.QuestionActivity;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.CommandExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAnswerPositionLetterCommandExecutor extends CommandExecutor {
    public ChangeAnswerPositionLetterCommandExecutor(HtmlView htmlView) {
        super(htmlView);
    }

    @Override
    public void exec(JSONObject params) throws JSONException {
        // Both letters are required strings; a missing one throws before any change.
        String answerLetter = params.getString("answerLetter");
        String newPositionLetter = params.getString("newPositionLetter");
        Question question = getHtmlView().getQuestion();
        ((SingleChoiceQuestion)question).getAnswerByLetter(answerLetter).setPositionLetter(newPositionLetter);

        //caching
        QuestionActivity questionActivity = (QuestionActivity)getHtmlView().getContext();
        // The index is looked up from the question's offset after the letter change, so the cache
        // stores the reordered question.
        int questionIndex = questionActivity.getQuestionIndex(question.getQuestionOffset());
        questionActivity.setCachedQuestion(questionIndex, question);
    }
}
