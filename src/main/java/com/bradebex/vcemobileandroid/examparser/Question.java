/*
 * Models one exam question and passes it between Android components either as a Serializable or
 * through a Parcel. A question is either built with its answers list, in which case checked
 * letters and correctness are computed from each Answer, or restored from saved progress, in which
 * case the stored values are returned instead. The isRestored flag chooses between these two paths
 * and also decides whether the Parcel stream holds those saved fields. A shuffled answer order is
 * created lazily and then kept, so it stays stable across calls and parcelling.
 */
package com.bradebex.vcemobileandroid.examparser;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradebex.vcemobileandroid.lite.util.StringUtil;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Question implements Serializable, Parcelable {

    private static final long serialVersionUID = -753798848123750553L;

    /**
     * When true, getCheckedAnswersLetters and isCorrected return the stored checkedAnswers and
     * isCorrected fields rather than inspecting mAnswers.
     */
    private boolean isRestored;
    private String checkedAnswers;
    private boolean isCorrected;

    private int mQuestionOffset;
    private String mFileName;
    private int mSectionId = ExamSection.NO_SECTION_ID;
    private boolean mIsSingleChoiceQuestion;
    private boolean mIsAnswersShufflingAllowed;

    private CaseStudy mCaseStudy;
    private List<Exhibit> mExhibits;
    private List<Answer> mAnswers;
    private boolean isMarked = false;
    private String shuffledAnswersOrder = null;

    /**
     * Rebuilds a question from saved progress and sets isRestored; the file name, answers and
     * exhibits are left unset.
     */
    public Question(int offset, boolean isCorrected, String checkedAnswers, boolean isMarked, String shuffledAnswersOrder, int sectionId) {
        this.mQuestionOffset = offset;
        this.isCorrected = isCorrected;
        this.checkedAnswers = checkedAnswers;
        this.isMarked = isMarked;
        this.shuffledAnswersOrder = shuffledAnswersOrder;
        this.mSectionId = sectionId;
        this.isRestored = true;
    }

    private Question() {
        isRestored = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to one method must be
     * mirrored in the other, or every later field is misread. Exhibits and answers come back as a
     * count followed by that many serialized items.
     */
    private Question(Parcel in) {
        isRestored = in.readByte() == 1;

        if (isRestored) {
            checkedAnswers = in.readString();
            isCorrected = in.readByte() == 1;
        }

        mQuestionOffset = in.readInt();
        mFileName = in.readString();
        mSectionId = in.readInt();
        mIsSingleChoiceQuestion = in.readByte() == 1;
        mIsAnswersShufflingAllowed = in.readByte() == 1;

        mCaseStudy = (CaseStudy) in.readSerializable();
        mExhibits = new ArrayList<Exhibit>();
        int exhibitsSize = in.readInt();
        for (int i = 0; i < exhibitsSize; i++) {
            mExhibits.add((Exhibit) in.readSerializable());
        }

        mAnswers = new ArrayList<Answer>();
        int answersSize = in.readInt();
        for (int i = 0; i < answersSize; i++) {
            mAnswers.add((Answer) in.readSerializable());
        }

        isMarked = in.readByte() == 1;
        shuffledAnswersOrder = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written first because the reader needs it to know whether the two
        // saved-progress fields follow.
        dest.writeByte((byte) (isRestored ? 1 : 0));
        if (isRestored) {
            dest.writeString(checkedAnswers);
            dest.writeByte((byte) (isCorrected ? 1 : 0));
        }

        dest.writeInt(mQuestionOffset);

        dest.writeString(mFileName);
        dest.writeInt(mSectionId);
        dest.writeByte((byte) (mIsSingleChoiceQuestion ? 1 : 0));
        dest.writeByte((byte) (mIsAnswersShufflingAllowed ? 1 : 0));

        dest.writeSerializable(mCaseStudy);

        // A null list is written as count zero, so it comes back from the Parcel as an empty list
        // rather than null.
        int exhibitsSize = mExhibits == null ? 0 : mExhibits.size();
        dest.writeInt(exhibitsSize);
        for (int i = 0; i < exhibitsSize; i++) {
            dest.writeSerializable(mExhibits.get(i));
        }

        int answersSize = mAnswers == null ? 0 : mAnswers.size();
        dest.writeInt(answersSize);
        for (int i = 0; i < answersSize; i++) {
            dest.writeSerializable(mAnswers.get(i));
        }

        dest.writeByte((byte) (isMarked ? 1 : 0));
        dest.writeString(shuffledAnswersOrder);
    }

    public boolean isRestored() {
        return isRestored;
    }

    public int getQuestionOffset() {
        return mQuestionOffset;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getSectionId() {
        return mSectionId;
    }

    public boolean isSingleChoiceQuestion() {
        return mIsSingleChoiceQuestion;
    }

    public boolean hasCaseStudy() {
        return mCaseStudy != null;
    }

    public CaseStudy getCaseStudy() {
        return mCaseStudy;
    }

    public boolean hasExhibits() {
        return mExhibits.size() > 0;
    }

    public List<Exhibit> getExhibits() {
        return mExhibits;
    }

    public List<Answer> getAnswers() {
        return mAnswers;
    }

    public void setMarked(boolean marked) {
        isMarked = marked;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public void setAnswersShufflingAllowed(boolean isAnswersShufflingAllowed) {
        this.mIsAnswersShufflingAllowed = isAnswersShufflingAllowed;
    }

    public boolean isAnswersShufflingAllowed() {
        return mIsAnswersShufflingAllowed;
    }

    public void setShuffledAnswersOrder(String shuffledAnswersOrder) {
        this.shuffledAnswersOrder = shuffledAnswersOrder;
    }

    /**
     * Builds the order only on the first call and caches it: one letter per answer starting at A,
     * shuffled, then joined with StringUtil.join. Three answers give A, B and C in a random order
     * such as C, A, B. Later calls, and copies made through the Parcel, return that same order.
     */
    public String getShuffledAnswersOrder() {
        if (shuffledAnswersOrder == null) {
            List<String> shuffledAnswers = new ArrayList<String>();
            for (int i = 0; i < mAnswers.size(); i++) {
                shuffledAnswers.add(Character.toString((char) ('A' + i)));
            }
            Collections.shuffle(shuffledAnswers);
            shuffledAnswersOrder = StringUtil.join(shuffledAnswers);
        }
        return shuffledAnswersOrder;
    }

    /**
     * Filters answers by exact letter match and returns the first match, or null when no answer
     * has that letter.
     */
    public Answer getAnswerByLetter(final String answerLetter) {
        Collection<Answer> filteredCollection = Collections2.filter(mAnswers, new Predicate<Answer>() {
            @Override
            public boolean apply(Answer input) {
                return input.getLetter().equals(answerLetter);
            }
        });

        if (filteredCollection.size() > 0) {
            return filteredCollection.iterator().next();
        } else {
            return null;
        }
    }

    /**
     * For a built question, joins the letters of the answers the user checked, in list order; a
     * restored question returns the saved string unchanged.
     */
    public String getCheckedAnswersLetters() {
        if (isRestored) {
            return checkedAnswers;
        } else {
            return StringUtil.join(Collections2.filter(mAnswers, new Predicate<Answer>() {
                @Override
                public boolean apply(Answer input) {
                    return input.isChecked();
                }
            }), new StringUtil.GetTextValueCallback<Answer>() {
                @Override
                public String getValue(Answer answer) {
                    return answer.getLetter();
                }
            });
        }
    }

    /**
     * For a built question, an answer passes when its correct flag equals its checked flag, and
     * the question counts as correct only if every answer passes. With A correct and B not,
     * checking only A passes both answers; also checking B makes B fail, so the result is false.
     * An empty answer list gives zero of zero, which is true.
     */
    public boolean isCorrected() {
        if (isRestored) {
            return isCorrected;
        } else {
            Collection<Answer> correctlyCheckedAnswers = Collections2.filter(mAnswers, new Predicate<Answer>() {
                @Override
                public boolean apply(Answer answer) {
                    return !(answer.isCorrected() ^ answer.isChecked());
                }
            });
            return correctlyCheckedAnswers.size() == mAnswers.size();
        }
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
