package com.bradebex.vcemobileandroid.examparser.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradebex.vcemobileandroid.examparser.CaseStudy;
import com.bradebex.vcemobileandroid.examparser.ExamSection;
import com.bradebex.vcemobileandroid.examparser.Exhibit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class of a question.
 */
public abstract class Question implements Serializable, Parcelable {

    private static final long serialVersionUID = -753798848123750553L;

    /**
     * The concrete class is chosen from the QuestionType that writeToParcel writes first. The
     * parcel is rewound before the inheritor's (protected) parcel constructor reads the type again.
     * Each reflection failure is rethrown as a RuntimeException.
     */
    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            int start = source.dataPosition();
            QuestionType type = (QuestionType) source.readSerializable();
            source.setDataPosition(start);
            try {
                Constructor<?> constructor = type.getQuestionClass().getDeclaredConstructor(Parcel.class);
                constructor.setAccessible(true);
                return (Question) constructor.newInstance(source);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Can't instantiate Question inheritor.", e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Can't instantiate Question inheritor.", e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Can't instantiate Question inheritor.", e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Can't instantiate Question inheritor.", e);
            }
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
    /**
     * path to stream containing parts of question binary data.
     */
    private String fileName;
    /**
     * offset of question in bin parts stream.
     */
    private int questionOffset;
    /**
     * indicates unique section id of question.
     */
    private int sectionId = ExamSection.NO_SECTION_ID;
    /**
     * case study of the question, if any.
     */
    private CaseStudy caseStudy;
    /**
     * list of exhibit used for the question.
     */
    private List<Exhibit> exhibits;
    /**
     * indicates whether question instance restored from cache or not.
     */
    private boolean isRestored = false;
    /**
     * indicates whether in was corrected or not.
     */
    private boolean isCorrected;
    /**
     * indicates whether question marked or not.
     */
    private boolean isMarked = false;

    protected Question() {
    }

    /**
     * Used to create restored question.
     *
     * @param offset      offset of question in exam parts stream.
     * @param sectionId   section id of question.
     * @param isCorrected whether this instance is corrected question or not.
     * @param isMarked    whether question marked or not.
     */
    public Question(int offset, int sectionId, boolean isCorrected, boolean isMarked) {
        // This constructor always marks the instance restored, so subclasses report the given
        // isCorrected instead of checking an answer.
        this.questionOffset = offset;
        this.sectionId = sectionId;
        this.isCorrected = isCorrected;
        this.isMarked = isMarked;
        this.isRestored = true;
    }

    protected Question(Parcel in) {
        // question type written first by writeToParcel
        in.readSerializable();
        // The corrected byte is present only when the restored byte is 1. Reading it
        // unconditionally would shift every later field.
        this.isRestored = in.readByte() == 1;
        if (this.isRestored) {
            this.isCorrected = in.readByte() == 1;
        }
        this.questionOffset = in.readInt();
        this.fileName = in.readString();
        this.sectionId = in.readInt();
        this.isMarked = in.readByte() == 1;
        // caseStudy may come back null; hasCaseStudy tests for that.
        this.caseStudy = (CaseStudy) in.readSerializable();
        int exhibitsSize = in.readInt();
        this.exhibits = new ArrayList<Exhibit>();
        for (int i = 0; i < exhibitsSize; i++) {
            exhibits.add((Exhibit) in.readSerializable());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses append their own fields after calling this, so every writer and reader must
        // keep exactly this order.
        dest.writeSerializable(this.getType());
        dest.writeByte((byte) (this.isRestored ? 1 : 0));
        if (this.isRestored) {
            dest.writeByte((byte) (this.isCorrected ? 1 : 0));
        }
        dest.writeInt(this.questionOffset);
        dest.writeString(this.fileName);
        dest.writeInt(this.sectionId);
        dest.writeByte((byte) (this.isMarked ? 1 : 0));
        dest.writeSerializable(this.caseStudy);

        // A null exhibit list is written as count 0 and read back as an empty list, so an
        // unparceled question never has null exhibits.
        int exhibitsSize = this.exhibits == null ? 0 : exhibits.size();
        dest.writeInt(exhibitsSize);
        for (int i = 0; i < exhibitsSize; i++) {
            dest.writeSerializable(this.exhibits.get(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract QuestionType getType();

    /**
     * Loads and creates necessary resources for the question.
     *
     * @param context context used to access application resources.
     */
    public void onLoaded(Context context) {

    }

    public boolean isRestored() {
        return this.isRestored;
    }

    public int getQuestionOffset() {
        return this.questionOffset;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getSectionId() {
        return this.sectionId;
    }

    public boolean hasCaseStudy() {
        return this.caseStudy != null;
    }

    public CaseStudy getCaseStudy() {
        return this.caseStudy;
    }

    public boolean hasExhibits() {
        return this.exhibits.size() > 0;
    }

    public List<Exhibit> getExhibits() {
        return this.exhibits;
    }

    public void setMarked(boolean marked) {
        isMarked = marked;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public abstract boolean isCorrected();

    /**
     * Set sectionId to default value(<code>-1</code>).
     */
    public void resetSectionId() {
        this.sectionId = ExamSection.NO_SECTION_ID;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. The stream is closed also when writing fails.
     */
    protected static void saveBitmapAsJpeg(File file, Bitmap bitmap) throws IOException {
        OutputStream output = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
        } finally {
            output.close();
        }
    }

    /**
     * Holds a real value only for restored questions; for others it stays false.
     */
    protected boolean isRestoredAsCorrectedValue() {
        return isCorrected;
    }
}
