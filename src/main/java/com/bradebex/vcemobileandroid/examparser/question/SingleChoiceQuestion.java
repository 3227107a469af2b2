/*
 * Models a question answered by checking letter-labelled answers, which counts as correct only
 * when every answer's checked state equals its correct flag. Answers travel through parcels as
 * serialized objects, and the checked letters are parceled as a string only for a restored
 * question, where isCorrected and getCheckedAnswersLetters return stored values instead of reading
 * the answers.
 */
package com.bradebex.vcemobileandroid.examparser.question;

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

public class SingleChoiceQuestion extends Question implements Serializable, Parcelable {

	public static class Answer implements Serializable {
		private static final long serialVersionUID = 7398404319192581314L;

		private String letter;
		/**
		 * Optional display letter; while null, getPositionLetter falls back to letter.
		 */
		private String positionLetter = null;
		/**
		 * Whether this answer is a right one, kept apart from isChecked, the user's choice.
		 */
		private boolean isCorrected;
		private boolean isChecked = false;

		private Answer() {
		}

		public String getLetter() {
			return letter;
		}

		public void setPositionLetter(String positionLetter) {
			this.positionLetter = positionLetter;
		}

		public String getPositionLetter() {
			return positionLetter == null ? letter : positionLetter;
		}

		public boolean isCorrected() {
			return isCorrected;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public boolean isChecked() {
			return isChecked;
		}
	}

	public static final Parcelable.Creator<SingleChoiceQuestion> CREATOR = new Parcelable.Creator<SingleChoiceQuestion>() {
		@Override
		public SingleChoiceQuestion createFromParcel(Parcel source) {
			return new SingleChoiceQuestion(source);
		}

		@Override
		public SingleChoiceQuestion[] newArray(int size) {
			return new SingleChoiceQuestion[size];
		}
	};

	private static final long serialVersionUID = -4501043210737997812L;

	private boolean isAllowReorderAnswers;
	private String shuffledAnswersOrder = null;
	private List<Answer> answers;
	/**
	 * Checked letters given to the constructor; parceled and returned only for a restored
	 * question.
	 */
	private String checkedAnswers;

	protected SingleChoiceQuestion() {
	}

	public SingleChoiceQuestion(int offset, int sectionID, boolean isCorrected, boolean isMarked, String checkedAnswers, String shuffledAnswersOrder) {
		super(offset, sectionID, isCorrected, isMarked);
		this.checkedAnswers = checkedAnswers;
		this.shuffledAnswersOrder = shuffledAnswersOrder;
	}

	/**
	 * The read order matches writeToParcel; checkedAnswers is read only when isRestored is true,
	 * which super(in) has already set, so reader and writer agree.
	 */
	protected SingleChoiceQuestion(Parcel in) {
		super(in);
		int answerCount = in.readInt();
		answers = new ArrayList<>();
		for (int i = 0; i < answerCount; i++) {
			answers.add((Answer) in.readSerializable());
		}
		shuffledAnswersOrder = in.readString();
		isAllowReorderAnswers = in.readByte() == 1;
		if (isRestored()) {
			checkedAnswers = in.readString();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Null answers are written as a count of 0 and come back as an empty list.
		int answerCount = answers == null ? 0 : answers.size();
		dest.writeInt(answerCount);
		for (int i = 0; i < answerCount; i++) {
			dest.writeSerializable(answers.get(i));
		}
		dest.writeString(shuffledAnswersOrder);
		dest.writeByte((byte) (isAllowReorderAnswers ? 1 : 0));
		if (isRestored()) {
			dest.writeString(checkedAnswers);
		}
	}

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public QuestionType getType() {
		return QuestionType.SingleChoice;
	}

	@Override
	public boolean isCorrected() {
		if (isRestored()) {
			return isRestoredAsCorrectedValue();
		}
		Collection<Answer> filteredAnswers = Collections2.filter(answers, new Predicate<Answer>() {
			@Override
			public boolean apply(Answer answer) {
				// Because == binds tighter than ^, this is isCorrected XOR not isChecked, true
				// exactly when the two agree: a correct answer checked, or a wrong one unchecked;
				// one wrong checked answer fails the question.
				return answer.isCorrected() ^ answer.isChecked() == false;
			}
		});
		return filteredAnswers.size() == answers.size();
	}

	public List<Answer> getAnswers() {
		return answers;
	}

	public void setAnswersShufflingAllowed(boolean isAllowReorderAnswers) {
		this.isAllowReorderAnswers = isAllowReorderAnswers;
	}

	public boolean isAnswersShufflingAllowed() {
		return isAllowReorderAnswers;
	}

	public void setShuffledAnswersOrder(String shuffledAnswersOrder) {
		this.shuffledAnswersOrder = shuffledAnswersOrder;
	}

	/**
	 * Built once and cached: letters from 'A' for each answer, shuffled. For example, three
	 * answers give a permutation of A, B, C. A value already set is returned unchanged.
	 */
	public String getShuffledAnswersOrder() {
		if (shuffledAnswersOrder == null) {
			List<String> letters = new ArrayList<>();
			for (int i = 0; i < answers.size(); i++) {
				letters.add(Character.toString((char) ('A' + i)));
			}
			Collections.shuffle(letters);
			shuffledAnswersOrder = StringUtil.join(letters);
		}
		return shuffledAnswersOrder;
	}

	/**
	 * Matches on the original letter, not the position letter, and returns the first match or
	 * null.
	 */
	public Answer getAnswerByLetter(final String answerLetter) {
		Collection<Answer> answers = Collections2.filter(this.answers, new Predicate<Answer>() {
			@Override
			public boolean apply(Answer answer) {
				return answer.getLetter().equals(answerLetter);
			}
		});
		return answers.size() > 0 ? answers.iterator().next() : null;
	}

	/**
	 * Otherwise joins the letters of checked answers in list order, so checking A and C out of A
	 * to D gives those two letters.
	 */
	public String getCheckedAnswersLetters() {
		if (isRestored()) {
			return checkedAnswers;
		}

		return StringUtil.join(Collections2.filter(answers, new Predicate<Answer>() {
			@Override
			public boolean apply(Answer answer) {
				return answer.isChecked();
			}
		}), new StringUtil.GetTextValueCallback<Answer>() {
			@Override
			public String getValue(Answer answer) {
				return answer.getLetter();
			}
		});
	}
}
