/*
 * Carries a list of Integers through a Parcel as a count followed by one int per element.
 * CREATOR's constructor reads them back, in the same order, into a fresh ArrayList.
 */
package com.bradebex.vcemobileandroid.lite.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelableIntegerList implements Parcelable {

    private final List<Integer> list;

    /**
     * Stores the given list without copying, and getCollection returns that same list.
     */
    public ParcelableIntegerList(List<Integer> list) {
        this.list = list;
    }

    /**
     * The read order must mirror writeToParcel: count first, then exactly that many ints.
     */
    private ParcelableIntegerList(Parcel in) {
        list = new ArrayList<>();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            list.add(in.readInt());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = list.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i ++) {
            // Each Integer is unboxed here, so a null element throws NullPointerException.
            dest.writeInt(list.get(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableIntegerList> CREATOR = new Creator<ParcelableIntegerList>() {
        @Override
        public ParcelableIntegerList createFromParcel(Parcel in) {
            return new ParcelableIntegerList(in);
        }

        @Override
        public ParcelableIntegerList[] newArray(int size) {
            return new ParcelableIntegerList[size];
        }
    };

    public List<Integer> getCollection() {
        return this.list;
    }
}
