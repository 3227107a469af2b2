/*
 * Wraps a File-to-File map so it can travel in an intent or bundle. CREATOR's createFromParcel
 * calls the private constructor, which must read the values back in exactly the order
 * writeToParcel wrote them.
 */
package com.bradebex.vcemobileandroid.lite.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes a File to File map through a Parcel as an int count followed by each key and value, Java-serialized.
 */
public class ParcelableFileFileMap implements Parcelable {

    private final Map<File, File> map;

    /**
     * The given map is held without copying, so later changes to it are what get written.
     */
    public ParcelableFileFileMap(Map<File, File> map) {
        this.map = map;
    }

    private ParcelableFileFileMap(Parcel in) {
        int count = in.readInt();
        // The reading side always builds a HashMap, so any ordering of the sender's map is lost.
        this.map = new HashMap<>();
        for (int i = 0; i < count; i++) {
            // Reads alternate key, value, key, value after the count; with a count of 2, four
            // Files are read.
            File key = (File) in.readSerializable();
            File value = (File) in.readSerializable();
            this.map.put(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(map.size());
        for (Map.Entry<File, File> entry : map.entrySet()) {
            dest.writeSerializable(entry.getKey());
            dest.writeSerializable(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written.
        return 0;
    }

    public static final Creator<ParcelableFileFileMap> CREATOR = new Creator<ParcelableFileFileMap>() {
        @Override
        public ParcelableFileFileMap createFromParcel(Parcel in) {
            return new ParcelableFileFileMap(in);
        }

        @Override
        public ParcelableFileFileMap[] newArray(int size) {
            return new ParcelableFileFileMap[size];
        }
    };

    public Map<File, File> getMap() {
        return this.map;
    }
}
