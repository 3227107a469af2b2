/*
 * Wraps a list of File objects so it can travel in a Parcel. writeToParcel writes the count
 * followed by each File as a Serializable. The private Parcel constructor, reached through
 * CREATOR, reads them back in the same order into a new ArrayList.
 */
package com.bradebex.vcemobileandroid.lite.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ParcelableFileList implements Parcelable {

    private final List<File> files;

    /**
     * Keeps the caller's list itself, so later changes to that list show through getFileList.
     */
    public ParcelableFileList(List<File> files) {
        this.files = files;
    }

    private ParcelableFileList(Parcel in) {
        int filesCount = in.readInt();
        this.files = new ArrayList<>();
        for (int i = 0; i < filesCount; i++) {
            this.files.add((File) in.readSerializable());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count must come first because the reading constructor uses it to know how many
        // serialized files follow.
        dest.writeInt(files.size());
        for (File file : files) {
            dest.writeSerializable(file);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableFileList> CREATOR = new Creator<ParcelableFileList>() {
        @Override
        public ParcelableFileList createFromParcel(Parcel in) {
            return new ParcelableFileList(in);
        }

        @Override
        public ParcelableFileList[] newArray(int size) {
            return new ParcelableFileList[size];
        }
    };

    public List<File> getFileList() {
        return this.files;
    }
}
