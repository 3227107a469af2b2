package com.bradebex.vcemobileandroid.examparser.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradebex.vcemobileandroid.lite.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A question answered by selecting areas on an image. It is correct only when the selected areas
 * are exactly the correct ones.
 */
public class HotAreaQuestion extends Question implements Serializable, Parcelable {

    /**
     * List of answer areas of the question.
     */
    private List<AnswerArea> answers;

    /**
     * Name of file contain image for hot area question.
     */
    private String taskImageFileName;
    private static final long serialVersionUID = 4743134248240754119L;

    public static final Parcelable.Creator<HotAreaQuestion> CREATOR = new Parcelable.Creator<HotAreaQuestion>() {
        @Override
        public HotAreaQuestion createFromParcel(Parcel source) {
            return new HotAreaQuestion(source);
        }

        @Override
        public HotAreaQuestion[] newArray(int size) {
            return new HotAreaQuestion[size];
        }
    };

    /**
     * Used to create restored question.
     *
     * @param offset      offset of question in exam parts stream.
     * @param sectionID   section id of question.
     * @param isCorrected whether this instance is corrected question or not.
     * @param isMarked    whether question marked or not.
     * @param answers     list of all hot areas(hot areas might be marked as "is correct", "is not correct", "is selected" and "is not selected")
     */
    public HotAreaQuestion(int offset, int sectionID, boolean isCorrected, boolean isMarked, List<AnswerArea> answers) {
        // Marks the question restored, so isCorrected returns the stored flag instead of checking
        // the areas. The list is kept as passed, not copied, and taskImageFileName stays null.
        super(offset, sectionID, isCorrected, isMarked);
        this.answers = answers;
    }

    /**
     * Read order must mirror writeToParcel: image file name, area count, then each area.
     */
    protected HotAreaQuestion(Parcel in) {
        super(in);

        this.taskImageFileName = in.readString();
        this.answers = new ArrayList<AnswerArea>();
        int answerSize = in.readInt();
        for (int i = 0; i < answerSize; i++) {
            this.answers.add(in.readParcelable(AnswerArea.class.getClassLoader()));
        }
    }

    /**
     * Used to create default question.
     */
    protected HotAreaQuestion() {
        // Starts with an empty, non-null list so isCorrected, isAnswered and resetAnswer can
        // iterate before areas are set.
        this.answers = new ArrayList<AnswerArea>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.taskImageFileName);

        // answers must be non-null here. The count is written before the areas so the reader knows
        // how many to read.
        dest.writeInt(answers.size());
        for (AnswerArea answerArea : answers) {
            dest.writeParcelable(answerArea, 0);
        }
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Loads and creates necessary resources for the question.
     *
     * @param context context used to access application resources.
     */
    @Override
    public void onLoaded(Context context) {
        createCorrectAnswerImage(context);
    }

    @Override
    public QuestionType getType() {
        return QuestionType.HotArea;
    }

    /**
     * Indicates whether this question has user's answer and this answer is correct or not.
     *
     * @return true when user's answer is correct, otherwise - false.
     */
    @Override
    public boolean isCorrected() {
        if (isRestored()) {
            return isRestoredAsCorrectedValue();
        } else {
            boolean isCorrected = true;
            for (AnswerArea answerArea : answers) {
                // An area passes when its selected flag equals its correct flag. For example,
                // (correct, selected) pairs (true, true) and (false, false) pass, while missing a
                // correct area or selecting a wrong one fails. An empty list counts as correct.
                isCorrected &= (answerArea.isCorrected() ^ answerArea.isSelected()) == false;
            }
            return isCorrected;
        }
    }

    /**
     * Deselect all areas.
     */
    public void resetAnswer() {
        for (AnswerArea answerArea : answers) {
            answerArea.setSelected(false);
        }
    }

    /**
     * List of answer area. Contains the coordinates of each area on the image
     * and represents whether this area was selected by user or not.
     */
    public void setAnswers(List<AnswerArea> answers) {
        this.answers = answers;
    }

    /**
     * Returns the live list, so selecting areas through it changes this question's answer.
     */
    public List<AnswerArea> getAnswers() {
        return this.answers;
    }

    public String getTaskImageFileName() {
        return taskImageFileName;
    }

    /**
     * Returns true if at least one of the areas is selected.
     */
    public boolean isAnswered() {
        for (AnswerArea answerArea : answers) {
            if (answerArea.isSelected())
                return true;
        }

        return false;
    }

    /**
     * The image is cached under the app cache dir in a folder named by the question offset, and it
     * is reused once the file exists. Later changes to the areas are therefore not reflected. The
     * decoded image is copied into a new ARGB_8888 bitmap because Canvas draws only onto a mutable
     * bitmap.
     */
    private void createCorrectAnswerImage(Context context) {
        File cacheDir = new File(context.getCacheDir(), String.valueOf(getQuestionOffset()));
        final File taskImageFile = new File(cacheDir, taskImageFileName);
        final File correctedTaskImageFile = new File(cacheDir, context.getString(R.string.correctedTaskImageFileName));

        if (!correctedTaskImageFile.exists()) {
            Bitmap originalBitmap = BitmapFactory.decodeFile(taskImageFile.getAbsolutePath());
            Bitmap modifiedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(modifiedBitmap);
            canvas.drawBitmap(originalBitmap, 0, 0, new Paint(Paint.DITHER_FLAG));

            Paint backgroundPaint = new Paint(Paint.DITHER_FLAG);
            backgroundPaint.setColor(context.getResources().getColor(R.color.hotAreaQuestion_correctAnswerAreaBackground));

            // Only correct areas are filled with the highlight colour, drawn over the original
            // image.
            for (AnswerArea answer : answers) {
                if (answer.isCorrected()) {
                    canvas.drawRect(answer.getRect(), backgroundPaint);
                }
            }

            // An IOException is not reported to the caller. The partial file is deleted, so the
            // next load draws the image again.
            try {
                saveBitmapAsJpeg(correctedTaskImageFile, modifiedBitmap);
            } catch (IOException e) {
                correctedTaskImageFile.delete();
            } finally {
                originalBitmap.recycle();
                modifiedBitmap.recycle();
            }
        }
    }

    /**
     * Parcel layout: the rect, then the correct and selected flags as one byte each, 1 meaning
     * true.
     */
    public static class AnswerArea implements Serializable, Parcelable {

        public static final Parcelable.Creator<AnswerArea> CREATOR = new Parcelable.Creator<AnswerArea>() {
            @Override
            public AnswerArea createFromParcel(Parcel source) {
                return new AnswerArea(source);
            }

            @Override
            public AnswerArea[] newArray(int size) {
                return new AnswerArea[size];
            }
        };
        private static final long serialVersionUID = -2833938288376286648L;
        private Rect rect;
        private boolean isCorrected;
        private boolean isSelected = false;

        private AnswerArea() {
        }

        public AnswerArea(Rect rect, boolean isCorrected, boolean isSelected) {
            this.rect = rect;
            this.isCorrected = isCorrected;
            this.isSelected = isSelected;
        }

        private AnswerArea(Parcel in) {
            this.rect = in.readParcelable(Rect.class.getClassLoader());
            this.isCorrected = in.readByte() == 1;
            this.isSelected = in.readByte() == 1;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.rect, 0);
            dest.writeByte((byte) (this.isCorrected ? 1 : 0));
            dest.writeByte((byte) (this.isSelected ? 1 : 0));
        }

        public int describeContents() {
            return 0;
        }

        public Rect getRect() {
            return this.rect;
        }

        public boolean isCorrected() {
            return this.isCorrected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public void invertSelection() {
            this.isSelected = !this.isSelected;
        }

        public boolean isSelected() {
            return this.isSelected;
        }
    }
}
