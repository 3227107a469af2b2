/*
 * Lets a list of integer question offsets travel through a Parcel. It writes the size followed by
 * each value and reads them back in the same order.
 */
package com.bradebex.vcemobileandroid.lite.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelableQuestionOffsetList implements Parcelable {

    public static final Parcelable.Creator<ParcelableQuestionOffsetList> CREATOR
            = new Parcelable.Creator<ParcelableQuestionOffsetList>() {
        public ParcelableQuestionOffsetList createFromParcel(Parcel in) {
            return new ParcelableQuestionOffsetList(in);
        }

        public ParcelableQuestionOffsetList[] newArray(int size) {
            return new ParcelableQuestionOffsetList[size];
        }
    };

    private final List<Integer> questionOffsets;

    /**
     * Keeps the passed list itself rather than a copy, so later changes to that list are seen by
     * getCollection and writeToParcel.
     */
    public ParcelableQuestionOffsetList(List<Integer> collection) {
        this.questionOffsets = collection;
    }

    /**
     * Reads the count first, then that many ints; a parcelled list always comes back as a new
     * ArrayList.
     */
    private ParcelableQuestionOffsetList(Parcel in) {
        this.questionOffsets = new ArrayList<Integer>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            questionOffsets.add(in.readInt());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        final int size = questionOffsets.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeInt(questionOffsets.get(i));
        }
    }

    public List<Integer> getCollection() {
        return questionOffsets;
    }
}
