/*
 * Records a checked or unchecked answer reported by the page on the view's current question, then
 * stores that question in the hosting activity's cache under its index.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.executor;

import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.activity.QuestionActivity;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.commandhandler.CommandExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerCheckedChangedCommandExecutor extends CommandExecutor {
    public AnswerCheckedChangedCommandExecutor(HtmlView htmlView) {
        super(htmlView);
    }

    @Override
    public void exec(JSONObject params) throws JSONException {
        // Both keys are required; a missing key throws JSONException before the model is touched.
        String letter = params.getString("answerLetter");
        boolean checked = params.getBoolean("checked");
        Question question = getHtmlView().getQuestion();
        ((SingleChoiceQuestion)question).getAnswerByLetter(letter).setChecked(checked);

        //caching
        QuestionActivity questionActivity = (QuestionActivity)getHtmlView().getContext();
        // Caching runs after the change, so the cached question holds the new checked state; the
        // view's context must be a QuestionActivity.
        int questionIndex = questionActivity.getQuestionIndex(question.getQuestionOffset());
        questionActivity.setCachedQuestion(questionIndex, question);
    }
}
