/*
 * Lets the user pick areas on the task image of a hot-area question and returns the question with
 * that selection as the activity result. onCreate takes the question as a Parcelable along with a
 * review flag. setupViews loads the task image from a cache subfolder named after the question
 * offset, gives the image and the answer list to the area view, and disables the view in review
 * mode. The reset item clears the answers and redraws them, and the apply item copies the view's
 * selection into the answers, sets RESULT_OK and finishes. The cached bitmap is recycled in
 * onDestroy.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.question.HotAreaQuestion;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.widget.HotAreaQuestionAreaView;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;

/**
 * Activity that implements hot area question behaviour.
 */
public class HotAreaQuestionActivity extends VceMobileActivity {
    protected static final String EXTRA_QUESTION = "question";
    protected static final String EXTRA_IS_IN_REVIEW_MODE = "is_in_review_mode";

    /**
     * Holder of the layout views.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    /**
     * Question on which this activity works.
     */
    private HotAreaQuestion question;

    /**
     * Whether this question is opened for answer review.
     */
    private boolean isInReviewMode;

    /**
     * Question task image.
     */
    private Bitmap taskImageBitmap = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The question is read as a Parcelable and sent back under the same key by applyAnswer.
        question = (HotAreaQuestion) extras.getParcelable(EXTRA_QUESTION);
        isInReviewMode = extras.getBoolean(EXTRA_IS_IN_REVIEW_MODE);

        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled guard keeps recycle from running twice, and the field is set to null so
        // the bitmap is no longer referenced.
        if (taskImageBitmap != null && !taskImageBitmap.isRecycled()) {
            taskImageBitmap.recycle();
            taskImageBitmap = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // In review mode no menu is inflated, so only Up is offered; otherwise the
        // drag_and_drop_question menu supplies the resetAnswer and applyAnswer items.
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
                question.resetAnswer();
                // Passing the reset answers back to the view keeps the drawn areas in step with
                // the question.
                viewHolder.image.setAnswerAreas(question.getAnswers());
                break;
            case R.id.applyAnswer:
                // The result must be set before finish; leaving through Up sets no result, so the
                // caller gets the default RESULT_CANCELED.
                applyAnswer();
                finish();
                break;
            default:
                // Items not handled here go to the superclass; handled items fall through to
                // return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Initializes views' state and data.
     */
    private void setupViews() {
        setContentView(R.layout.hot_area_question);
        Aibolit.doInjections(viewHolder, this);
        viewHolder.image.setImageBitmap(getTaskImageBitmap());
        // The area view is disabled in review mode, and the apply and reset items are not offered
        // there either.
        viewHolder.image.setEnabled(!isInReviewMode);
        viewHolder.image.setAnswerAreas(question.getAnswers());
    }

    /**
     * Initializes task image bitmap or returns it if already initialized.
     *
     * @return task image bitmap.
     */
    private Bitmap getTaskImageBitmap() {
        if (taskImageBitmap == null) {
            // The path is cache/<offset>/<task image name>, e.g. offset 1024 with task.png gives
            // cache/1024/task.png; decodeFile returns null if the file cannot be decoded, and the
            // next call then tries again.
            File cacheDir = new File(getCacheDir(), String.valueOf(question.getQuestionOffset()));
            File taskImageFile = new File(cacheDir, question.getTaskImageFileName());
            taskImageBitmap = BitmapFactory.decodeFile(taskImageFile.getAbsolutePath());
        }
        return taskImageBitmap;
    }

    /**
     * Builds and sets result for this activity based on checked answer areas.
     */
    private void applyAnswer() {
        SparseBooleanArray selectedAreasPositions = viewHolder.image.getSelectedAreasPositions();
        for (int i = 0; i < question.getAnswers().size(); i++) {
            // Answer i takes the state of area position i; positions missing from the sparse array
            // read as false, so they become unselected.
            question.getAnswers().get(i).setSelected(selectedAreasPositions.get(i));
        }
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_QUESTION, question);
        // The caller receives the updated question in the result intent under EXTRA_QUESTION.
        setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    /**
     * Holder of the layout views.
     */
    private class ViewHolder {
        /**
         * Stays null until Aibolit.doInjections fills it from the image id.
         */
        @InjectView(R.id.image)
        HotAreaQuestionAreaView image;
    }
}
