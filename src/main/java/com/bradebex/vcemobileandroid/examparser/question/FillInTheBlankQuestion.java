package com.bradebex.vcemobileandroid.examparser.question;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A question answered by typed text. It is correct when, after the same normalization is applied
 * to both sides, the user's answer equals any entry of answers.
 */
public class FillInTheBlankQuestion extends Question implements Serializable, Parcelable {

    private static final long serialVersionUID = -98570039925735491L;

    /**
     * List of correct answers.
     */
    List<String> answers;

    /**
     * Indicates whether checking of user's answer should be case sensitive.
     */
    boolean isCaseSensitive;

    /**
     * Indicates whether checking of user's answer should ignore multiple spaces.
     */
    boolean shouldIgnoreMultipleSpaces;

    /**
     * Indicates whether checking of user's answer should ignore blank symbols before and after user's answer.
     */
    boolean shouldTrimUserResponse;


    /**
     * Holds last user answer.
     */
    String userAnswer = "";

    public static final Parcelable.Creator<FillInTheBlankQuestion> CREATOR = new Parcelable.Creator<FillInTheBlankQuestion>() {
        @Override
        public FillInTheBlankQuestion createFromParcel(Parcel source) {
            return new FillInTheBlankQuestion(source);
        }

        @Override
        public FillInTheBlankQuestion[] newArray(int size) {
            return new FillInTheBlankQuestion[size];
        }
    };

    /**
     * Leaves answers null and userAnswer as the empty string.
     */
    protected FillInTheBlankQuestion() {
    }

    /**
     * Used to create restored question.
     *
     * @param offset         questionOffset of question in exam parts stream.
     * @param sectionId      section identifier of question.
     * @param isCorrected    flag indicates whether this instance is corrected question.
     * @param isMarked       flag indicates whether question marked or not.
     * @param restoredAnswer answer restored on previous exam pass.
     */
    public FillInTheBlankQuestion(int offset, int sectionId, boolean isCorrected, boolean isMarked, String restoredAnswer) {
        // A restored question reports correctness from the stored flag, so answers and the
        // checking flags are not consulted for it.
        super(offset, sectionId, isCorrected, isMarked);
        this.userAnswer = restoredAnswer;
    }

    protected FillInTheBlankQuestion(Parcel in) {
        super(in);

        this.userAnswer = "";

        // Read order must mirror writeToParcel: answer count, the answers, three flag bytes, then
        // the user answer. A null answers list is written as count 0 and comes back as an empty
        // list.
        int answersSize = in.readInt();
        this.answers = new ArrayList<String>();
        for (int i = 0; i < answersSize; i++) {
            answers.add(in.readString());
        }

        this.isCaseSensitive = (in.readByte() == 1);
        this.shouldIgnoreMultipleSpaces = (in.readByte() == 1);
        this.shouldTrimUserResponse = (in.readByte() == 1);

        this.userAnswer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        int answersSize = this.answers == null ? 0 : answers.size();
        dest.writeInt(answersSize);
        for (int i = 0; i < answersSize; i++) {
            dest.writeString(answers.get(i));
        }

        dest.writeByte((byte) (this.isCaseSensitive ? 1 : 0));
        dest.writeByte((byte) (this.shouldIgnoreMultipleSpaces ? 1 : 0));
        dest.writeByte((byte) (this.shouldTrimUserResponse ? 1 : 0));

        dest.writeString(userAnswer);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public QuestionType getType() {
        return QuestionType.FillInTheBlank;
    }

    /**
     * Indicates whether user's answer is correct or not.
     *
     * @return true when user's answer is correct, otherwise - false.
     */
    @Override
    public boolean isCorrected() {
        if (isRestored()) {
            return isRestoredAsCorrectedValue();
        } else {
            String userAnswerLocal = userAnswer;

            // Repeated passes are needed because replace works on non-overlapping pairs. Four
            // spaces become two on the first pass and one on the second. Only the space character
            // is collapsed, not tabs or newlines.
            if (this.shouldIgnoreMultipleSpaces) {
                while (userAnswerLocal.indexOf("  ") != -1) {
                    userAnswerLocal = userAnswerLocal.replace("  ", " ");
                }
            }
            // trim also strips tabs and other control characters at both ends, not just spaces.
            if (this.shouldTrimUserResponse) {
                userAnswerLocal = userAnswerLocal.trim();
            }

            // Each expected answer gets the same normalization as the user's answer, so stored
            // answers with extra spaces still match. An empty list never matches.
            for (String answer : answers) {
                String answerLocal = answer;

                if (this.shouldIgnoreMultipleSpaces) {
                    while (answerLocal.indexOf("  ") != -1) {
                        answerLocal = answerLocal.replace("  ", " ");
                    }
                }
                if (this.shouldTrimUserResponse) {
                    answerLocal = answerLocal.trim();
                }

                if ((this.isCaseSensitive && answerLocal.equals(userAnswerLocal))
                        || (!this.isCaseSensitive && answerLocal.equalsIgnoreCase(userAnswerLocal))) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Indicates whether checking of user's answer should be case sensitive.
     *
     * @return true when checking of user's answer should be case sensitive, otherwise - false.
     */
    public boolean isCaseSensitive() {
        return this.isCaseSensitive;
    }

    /**
     * Indicates whether checking of user's answer should ignore multiple spaces.
     *
     * @return true when checking of user's answer should ignore multiple spaces, otherwise - false.
     */
    public boolean shouldIgnoreMultipleSpaces() {
        return this.shouldIgnoreMultipleSpaces;
    }

    /**
     * Indicates whether checking of user's answer should ignore blank symbols before and after user's answer.
     *
     * @return true when checking of user's answer should ignore blank symbols before and after user's answer, otherwise - false.
     */
    public boolean shouldTrimUserResponse() {
        return this.shouldTrimUserResponse;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getUserAnswer() {
        return this.userAnswer;
    }
}
