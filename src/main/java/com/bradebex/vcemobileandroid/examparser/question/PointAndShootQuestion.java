package com.bradebex.vcemobileandroid.examparser.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradebex.vcemobileandroid.lite.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * A question answered by tapping a point on an image. It is correct when the point lies inside
 * correctAnswerRect.
 */
public class PointAndShootQuestion extends Question implements Serializable, Parcelable {

    private static final long serialVersionUID = 4360891857082614169L;

    /**
     * Used to create restored question.
     *
     * @param offset      offset of question in exam parts stream.
     * @param sectionId   section id of question.
     * @param isCorrected whether this instance is corrected question or not.
     * @param isMarked    whether question marked or not.
     * @param userAnswer  point selected by user.
     */
    public PointAndShootQuestion(int offset, int sectionId, boolean isCorrected, boolean isMarked, PointF userAnswer) {
        // Copies the coordinates so later changes to the caller's PointF do not affect this
        // answer. userAnswer must be non-null.
        super(offset, sectionId, isCorrected, isMarked);
        userAnswerPoint = new PointF(userAnswer.x, userAnswer.y);
    }

    /**
     * Used to create default question.
     */
    protected PointAndShootQuestion() {
        // The default answer is the origin with isAnswered false, so isAnswered, not the point,
        // tells whether the user has answered.
        userAnswerPoint = new PointF(0, 0);
    }

    /**
     * Rectangle on the image. When user select any point inside the rect, the answer will be treated as correct.
     */
    private Rect correctAnswerRect;

    /**
     * Correct answer image file name.
     */
    private String correctAnswerImageFileName = null;

    /**
     * Name of file that contains image for point and shoot question.
     */
    private String taskImageFileName;

    /**
     * Represents point on the image selected by user. Contains x and y coordinates of the point.
     */
    private final PointF userAnswerPoint;

    /**
     * True if user have provided his answer, otherwise false.
     */
    private boolean isAnswered = false;

    public static final Creator<PointAndShootQuestion> CREATOR = new Creator<PointAndShootQuestion>() {
        @Override
        public PointAndShootQuestion createFromParcel(Parcel source) {
            return new PointAndShootQuestion(source);
        }

        @Override
        public PointAndShootQuestion[] newArray(int size) {
            return new PointAndShootQuestion[size];
        }
    };

    /**
     * Read order must mirror writeToParcel: image name, rect, corrected-image name, x, y, then the
     * answered flag.
     */
    protected PointAndShootQuestion(Parcel in) {
        super(in);

        this.taskImageFileName = in.readString();
        this.correctAnswerRect = in.readParcelable(Rect.class.getClassLoader());
        this.correctAnswerImageFileName = in.readString();

        float x = in.readFloat();
        float y = in.readFloat();

        this.userAnswerPoint = new PointF(x, y);
        this.isAnswered = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.taskImageFileName);
        dest.writeParcelable(this.correctAnswerRect, 0);
        dest.writeString(this.correctAnswerImageFileName);

        dest.writeFloat(this.userAnswerPoint.x);
        dest.writeFloat(this.userAnswerPoint.y);
        dest.writeByte((byte) (this.isAnswered ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public QuestionType getType() {
        return QuestionType.PointAndShoot;
    }

    /**
     * Indicates whether this question has user's answer and this answer is correct or not.
     *
     * @return true when user's answer is correct, otherwise - false.
     */
    @Override
    public boolean isCorrected() {
        // Coordinates are truncated to int before the test, and Rect.contains includes the left
        // and top edges but excludes right and bottom. With rect (0,0,100,50), point (99.9, 49.9)
        // is tested as (99,49) and passes, while (100, 10) fails.
        return isRestored() ? isRestoredAsCorrectedValue() : isAnswered && correctAnswerRect.contains((int) userAnswerPoint.x, (int) userAnswerPoint.y);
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

    /**
     * Returns true if the user has provided an answer.
     */
    public boolean isAnswered() {
        return this.isAnswered;
    }

    public String getTaskImageFileName() {
        return this.taskImageFileName;
    }

    /**
     * Returns the internal point itself. Changing it alters the answer without setting isAnswered.
     */
    public PointF getAnswer() {
        return this.userAnswerPoint;
    }

    /**
     * Set x, y coordinates to (0,0), and the question counts as not answered.
     */
    public void resetAnswer() {
        this.userAnswerPoint.set(0, 0);
        this.isAnswered = false;
    }

    public void setAnswer(PointF point) {
        setAnswer(point.x, point.y);
    }

    /**
     * Only negative coordinates are rejected; zero and points beyond the image edge are accepted.
     * A rejected call leaves the previous answer and isAnswered unchanged.
     */
    public void setAnswer(float x, float y) {
        if (x < 0 || y < 0) {
            throw new IllegalArgumentException("Coordinates can't be negative numbers.");
        }

        this.userAnswerPoint.set(x, y);
        this.isAnswered = true;
    }

    /**
     * Uses the same cache scheme as the hot area image: one file per question offset, created only
     * if absent, so it is never redrawn. Here the correct rect is outlined with a stroke instead
     * of filled.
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

            Paint borderPaint = new Paint();
            borderPaint.setColor(context.getResources().getColor(R.color.pointAndShootCorrectAnswerBorder));
            borderPaint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(correctAnswerRect, borderPaint);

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
}
