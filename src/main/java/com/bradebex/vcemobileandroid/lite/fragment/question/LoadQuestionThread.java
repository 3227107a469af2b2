/*
 * Loads one question from the exam reader on a background thread and merges in any user state the
 * activity restored earlier. It then stores the question in the activity's cache and hands it to
 * the HtmlView on the UI thread. The activity is held weakly, and every stage rechecks
 * isAllowToLoad, so work for a closed screen or a question more than one step from the current one
 * is dropped. Any exception is printed and swallowed, which leaves the view as it was.
 */
package com.bradebex.vcemobileandroid.lite.fragment.question;

import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.question.FillInTheBlankQuestion;
import com.bradebex.vcemobileandroid.examparser.question.HotAreaQuestion;
import com.bradebex.vcemobileandroid.examparser.question.PointAndShootQuestion;
import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.examparser.question.SelectAndPlaceQuestion;
import com.bradebex.vcemobileandroid.examparser.question.SingleChoiceQuestion;
import com.bradebex.vcemobileandroid.lite.activity.QuestionActivity;
import com.bradebex.vcemobileandroid.lite.widget.htmlview.HtmlView;

import java.lang.ref.WeakReference;

public class LoadQuestionThread extends Thread {

    /**
     * A weak reference, so a pending load does not keep a finished activity in memory.
     */
    private final WeakReference<QuestionActivity> questionActivityRef;
    /**
     * Touched only inside the runnable posted to the UI thread.
     */
    private final HtmlView htmlView;
    private final ExamFileReader reader;
    private final int questionIndex;
    private final boolean shouldShuffleAnswers;

    public LoadQuestionThread(QuestionActivity questionActivity, HtmlView htmlView, ExamFileReader reader,
                              int questionIndex, boolean shouldShuffleAnswers) {
        this.questionActivityRef = new WeakReference<>(questionActivity);
        this.htmlView = htmlView;
        this.reader = reader;
        this.questionIndex = questionIndex;
        this.shouldShuffleAnswers = shouldShuffleAnswers;
    }

    @Override
    public void run() {
        // The first check skips the read entirely if the user has already moved away.
        if (isAllowToLoad()) {
            try {
                // Questions are addressed by index in the activity, but the reader needs the
                // offset that the activity maps the index to.
                int questionOffset = questionActivityRef.get().getQuestionOffset(questionIndex);
                final Question question = reader.getQuestion(questionActivityRef.get(), questionOffset);

                // The reader returns a fresh question, so answers restored by the activity are
                // copied onto it here; the marked flag applies to every type, and the other fields
                // depend on the type.
                if(questionActivityRef.get().isQuestionRestored(questionIndex)) {
                    Question restoredQuestion = questionActivityRef.get().getRestoredQuestion(questionIndex);
                    question.setMarked(restoredQuestion.isMarked());

                    switch (question.getType()) {
                        case FillInTheBlank :
                            FillInTheBlankQuestion fillInTheBlankQuestion = (FillInTheBlankQuestion) question;
                            FillInTheBlankQuestion restoredFillInTheBlankQuestion = (FillInTheBlankQuestion) restoredQuestion;
                            fillInTheBlankQuestion.setUserAnswer(restoredFillInTheBlankQuestion.getUserAnswer());
                            break;
                        case SingleChoice :
                        case MultipleChoice :
                            SingleChoiceQuestion singleChoiceQuestion = (SingleChoiceQuestion) question;
                            SingleChoiceQuestion restoredSingleChoiceQuestion = (SingleChoiceQuestion) restoredQuestion;

                            // Answer order is carried over from the restored question.
                            singleChoiceQuestion.setShuffledAnswersOrder( restoredSingleChoiceQuestion.getShuffledAnswersOrder() );

                            // Each character is one checked answer letter; for example, "AC"
                            // checks answers A and C, and null leaves all of them unchecked.
                            String checkedAnswers = restoredSingleChoiceQuestion.getCheckedAnswersLetters();
                            if(checkedAnswers != null) {
                                for(int i=0;i<checkedAnswers.length();i++) {
                                    String letter = String.valueOf(checkedAnswers.charAt(i));
                                    singleChoiceQuestion.getAnswerByLetter(letter).setChecked(true);
                                }
                            }
                            break;
                        case PointAndShoot:
                            PointAndShootQuestion pointAndShootQuestion = (PointAndShootQuestion) question;
                            PointAndShootQuestion restoredPointAndShootQuestion= (PointAndShootQuestion) restoredQuestion;

                            pointAndShootQuestion.setAnswer( restoredPointAndShootQuestion.getAnswer() );
                            break;
                        case HotArea:
                            HotAreaQuestion hotAreaQuestion = (HotAreaQuestion) question;
                            HotAreaQuestion restoredHotAreaQuestion= (HotAreaQuestion) restoredQuestion;

                            hotAreaQuestion.setAnswers( restoredHotAreaQuestion.getAnswers() );
                            break;
                        case SelectAndPlace:
                            SelectAndPlaceQuestion selectAndPlaceQuestion = (SelectAndPlaceQuestion) question;
                            SelectAndPlaceQuestion restoredSelectAndPlaceQuestion= (SelectAndPlaceQuestion) restoredQuestion;

                            selectAndPlaceQuestion.setPlaceInfos( restoredSelectAndPlaceQuestion.getPlaceInfos() );
                            break;
                    }
                }

                // Checked again because the read may take a while, and the user may have moved on
                // meanwhile.
                if (isAllowToLoad()) {
                    // The question is cached before the view loads it, so onContentLoaded can read
                    // it back from the cache.
                    questionActivityRef.get().setCachedQuestion(questionIndex, question);

                    // HtmlView must be driven on the UI thread, and the runnable checks once more
                    // because it runs later.
                    questionActivityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAllowToLoad()) {
                                htmlView.loadQuestion(question, shouldShuffleAnswers);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Allowed only while the activity is alive and this question is within one step of the current
     * one; with current index 5, indexes 4, 5 and 6 load and 7 is dropped.
     */
    private boolean isAllowToLoad() {
        boolean allowed;

        if (questionActivityRef.get() == null) {
            allowed = false;
        } else {
            int currentQuestionIndex = questionActivityRef.get().getCurrentQuestionIndex();
            int delta = Math.abs(currentQuestionIndex - questionIndex);
            allowed = questionActivityRef.get() != null && delta <= 1;
        }

        return allowed;
    }

}
