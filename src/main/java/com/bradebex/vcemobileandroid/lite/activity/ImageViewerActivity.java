/*
 * Shows one image from the app's cache directory in a zoomable view, with the exam name as the
 * title and, optionally, the question position as the subtitle. onCreate reads the extras and
 * decodes the named file from the root of the cache directory, even when storage was reported
 * unmounted; only the view setup is skipped in that case. setupViews gives the bitmap to the
 * ZoomImageView, and onDestroy recycles it.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.widget.ZoomImageView;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;

public class ImageViewerActivity extends VceMobileActivity {
    protected static final String EXTRA_EXAM_FILE_READER = "exam_file_reader";
    protected static final String EXTRA_IMAGE_FILE_NAME = "image_file_name";
    protected static final String EXTRA_CURRENT_QUESTION_INDEX = "current_question_index";
    protected static final String EXTRA_QUESTION_COUNT = "question_count";

    /**
     * Holder for layout views.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    /**
     * Reads the exam.
     */
    private ExamFileReader reader = null;

    /**
     * Zero-based index of current question.
     */
    private int currentQuestionIndex;

    /**
     * Current question count in exam.
     */
    private int questionCount;

    /**
     * Whether activity should display position of current question.
     */
    private boolean showQuestionPosition = false;

    /**
     * Displayed bitmap.
     */
    private Bitmap bitmap = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        reader = (ExamFileReader) extras.getSerializable(EXTRA_EXAM_FILE_READER);
        String imageFileName = extras.getString(EXTRA_IMAGE_FILE_NAME);

        // The position subtitle is shown only when both the index and the count are present; if
        // either one is missing, neither is read.
        showQuestionPosition = extras.containsKey(EXTRA_CURRENT_QUESTION_INDEX) && extras.containsKey(EXTRA_QUESTION_COUNT);
        if (showQuestionPosition) {
            currentQuestionIndex = extras.getInt(EXTRA_CURRENT_QUESTION_INDEX);
            questionCount = extras.getInt(EXTRA_QUESTION_COUNT);
        }

        // load the image from the cache directory
        String imageFilePath = new File(getCacheDir(), imageFileName).getAbsolutePath();
        // decodeFile returns null when the file is missing or cannot be decoded, and the view is
        // then given null.
        bitmap = BitmapFactory.decodeFile(imageFilePath);

        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            // The isRecycled guard keeps the bitmap from being recycled twice.
            bitmap.recycle();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(reader.getExamDisplayName());
        if (showQuestionPosition) {
            // The zero-based index is shown one-based, e.g. index 2 of 10 becomes 3 and 10 in the
            // imageViewer_subtitle format.
            getSupportActionBar().setSubtitle(getString(R.string.imageViewer_subtitle,
                currentQuestionIndex + 1, questionCount));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setupViews() {
        setContentView(R.layout.image_viewer);
        Aibolit.doInjections(viewHolder, this);
        viewHolder.image.setImageBitmap(bitmap);
    }

    /**
     * Holder for layout views.
     */
    private static class ViewHolder {
        /**
         * Stays null until Aibolit.doInjections fills it from the image id.
         */
        @InjectView(R.id.image)
        public ZoomImageView image;
    }
}
