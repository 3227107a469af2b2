/*
 * Moves a list of exam questions through a Parcel. It writes the count and then each Question
 * using Java serialization. CREATOR's constructor reads the count, deserializes that many objects,
 * and casts each back to Question. Because serialization records the concrete class, each subclass
 * comes back as the same type.
 */
package com.bradebex.vcemobileandroid.lite.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradebex.vcemobileandroid.examparser.question.Question;

import java.util.ArrayList;
import java.util.List;

public class ParcelableQuestionList implements Parcelable {
    private final List<Question> questions;

    /**
     * Stores the caller's list as is; getCollection returns that same list.
     */
    public ParcelableQuestionList(List<Question> questions) {
        this.questions = questions;
    }

    private ParcelableQuestionList(Parcel in) {
        this.questions = new ArrayList<>();
        int questionsCount = in.readInt();
        for (int i = 0; i < questionsCount; i++) {
            // The cast only restores the static type; each entry is whatever Question subclass was
            // written.
            this.questions.add((Question) in.readSerializable());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int questionsCount = questions.size();
        // The count is written first so the reading constructor knows how many serialized
        // questions follow.
        dest.writeInt(questionsCount);
        for (int i = 0; i < questionsCount; i++) {
            dest.writeSerializable(this.questions.get(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableQuestionList> CREATOR = new Creator<ParcelableQuestionList>() {
        @Override
        public ParcelableQuestionList createFromParcel(Parcel in) {
            return new ParcelableQuestionList(in);
        }

        @Override
        public ParcelableQuestionList[] newArray(int size) {
            return new ParcelableQuestionList[size];
        }
    };

    public List<Question> getCollection() {
        return questions;
    }
}
