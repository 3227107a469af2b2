/*
 * Shows a point-and-shoot question's task image in a PointAndShootQuestionAreaView, where the user
 * places a pointer, and returns the question with that point as its answer. The question arrives
 * as a Parcelable extra. Apply stores the answer, sets RESULT_OK with the question under
 * RESULT_QUESTION and finishes; Up finishes without setting a result. In review mode the view is
 * disabled and the reset and apply menu is not inflated. The task image is decoded lazily from a
 * cache subdirectory named after the question offset, and recycled in onDestroy.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.question.PointAndShootQuestion;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.widget.PointAndShootQuestionAreaView;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;

/**
 * Activity that implements point and shoot question behaviour.
 */
public class PointAndShootQuestionActivity extends VceMobileActivity {
    /**
     * Extra and result keys; the caller reads the edited question under RESULT_QUESTION in its
     * activity result.
     */
    protected static final String EXTRA_QUESTION = "extra_question";
    protected static final String EXTRA_IS_IN_REVIEW_MODE = "is_in_review_mode";
    protected static final String RESULT_QUESTION = "question";

    private final ViewHolder viewHolder = new ViewHolder();

    private PointAndShootQuestion question;

    private boolean isInReviewMode;

    /**
     * Decoded once by getTaskImageBitmap and owned by this activity until onDestroy recycles it.
     */
    private Bitmap taskImageBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The question travels back to the caller only through the result intent built in
        // applyAnswer.
        question = (PointAndShootQuestion) extras.getParcelable(EXTRA_QUESTION);
        isInReviewMode = extras.getBoolean(EXTRA_IS_IN_REVIEW_MODE);

        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when the image was never decoded, for example when storage was unmounted and
        // setupViews did not run.
        if (taskImageBitmap != null && !taskImageBitmap.isRecycled()) {
            taskImageBitmap.recycle();
            taskImageBitmap = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // In review mode only Up is shown, so the answer can be neither reset nor applied.
        if (!isInReviewMode) {
            getSupportMenuInflater().inflate(R.menu.drag_and_drop_question, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.resetAnswer:
                // The view gets the reset location right away, so the pointer shown matches the
                // question's answer.
                question.resetAnswer();
                viewHolder.image.setPointerLocation(question.getAnswer());
                break;
            case R.id.applyAnswer:
                // The result is set before finish, because Android delivers only a result that was
                // set before the activity finishes.
                applyAnswer();
                finish();
                break;
            default:
                // Unknown items go to the base class and its return value is passed through; the
                // items handled here fall out of the switch and return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void setupViews() {
        setContentView(R.layout.point_and_shoot_question);
        Aibolit.doInjections(viewHolder, this);
        viewHolder.image.setImageBitmap(getTaskImageBitmap());
        viewHolder.image.setEnabled(!isInReviewMode);
        // The pointer starts at the stored answer, so a reopened question shows its earlier
        // choice.
        viewHolder.image.setPointerLocation(question.getAnswer());
    }

    private Bitmap getTaskImageBitmap() {
        if (taskImageBitmap == null) {
            // Files are read from the same layout that ExamFileReader.getQuestion writes, as the
            // test checks: offset 1234 gives <cache>/1234/<task image name>.
            File cacheDir = new File(getCacheDir(), String.valueOf(question.getQuestionOffset()));
            File taskImageFile = new File(cacheDir, question.getTaskImageFileName());
            // decodeFile returns null if the file is missing or cannot be decoded, and the null
            // check above then retries on the next call.
            taskImageBitmap = BitmapFactory.decodeFile(taskImageFile.getAbsolutePath());
        }
        return taskImageBitmap;
    }

    /**
     * Stores the pointer location as the answer, unless no point was ever chosen.
     */
    private void applyAnswer() {
        PointF pointerLocation = viewHolder.image.getPointerLocation();
        // A point at (0, 0) counts as nothing chosen, so an unanswered question stays unanswered.
        // Once the question is answered, any location, even the origin, is stored.
        if (question.isAnswered() || !pointerLocation.equals(0, 0)) {
            question.setAnswer(pointerLocation);
        }
        Bundle extras = new Bundle();
        extras.putParcelable(RESULT_QUESTION, question);
        // The result carries the question even when its answer was left unchanged.
        setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    private class ViewHolder {
        @InjectView(R.id.image)
        PointAndShootQuestionAreaView image;
    }
}
