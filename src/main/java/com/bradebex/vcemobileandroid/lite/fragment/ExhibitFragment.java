/*
 * Shows one exhibit image of a question in a zoomable view and tells the host exhibits screen to
 * block swipes while the image is zoomed in. The exhibit and the question offset travel in the
 * fragment arguments. When the view is created, the image is decoded from the activity's cache
 * directory, under a subfolder named by the question offset, and kept until onDestroy recycles it.
 * The host activity must be an ExhibitsActivity, because scale changes are cast to it.
 */
package com.bradebex.vcemobileandroid.lite.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradebex.vcemobileandroid.examparser.Exhibit;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.activity.ExhibitsActivity;
import com.bradebex.vcemobileandroid.lite.widget.ZoomImageView;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;

public class ExhibitFragment extends Fragment implements ZoomImageView.OnScaleFactorChangedListener {

    private static final String EXTRA_EXHIBIT = "exhibit";
    private static final String EXTRA_QUESTION_OFFSET = "question_offset";
    /**
     * Swipes are blocked only above this zoom; for example, 1.1 leaves swiping on and 1.2 blocks
     * it.
     */
    private static final float MIN_SCALE_FACTOR_TO_BLOCK_SWIPE_EVENTS = 1.15f;

    private final ViewHolder viewHolder = new ViewHolder();
    private Bitmap bitmap = null;

    public static ExhibitFragment newInstance(Exhibit exhibit, int questionOffset) {
        ExhibitFragment fragment = new ExhibitFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_EXHIBIT, exhibit);
        args.putInt(EXTRA_QUESTION_OFFSET, questionOffset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.question_exhibit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the decoded pixels once the fragment is gone; the isRecycled check keeps an
        // already recycled bitmap from being recycled again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Injection must come first, because both setup steps read viewHolder.exhibit.
        Aibolit.doInjections(viewHolder, view);

        setupViews();
        setupListeners();
    }

    @Override
    public void onScaleFactorChanged(float scaleFactor) {
        // The comparison is strict, so a scale of exactly 1.15 still lets swipes through.
        boolean shouldBlockSwipeEvents = scaleFactor > MIN_SCALE_FACTOR_TO_BLOCK_SWIPE_EVENTS;
        ((ExhibitsActivity) getActivity()).setShouldBlockSwipeEvents(shouldBlockSwipeEvents);
    }

    private void setupViews() {
        viewHolder.exhibit.setImageBitmap(getExhibitBitmap());
    }

    private void setupListeners() {
        viewHolder.exhibit.setOnScaleFactorChangedListener(this);
    }

    /**
     * Decodes lazily and keeps the result, so a recreated view reuses the same bitmap; if
     * decodeFile returns null, the next call tries again.
     */
    private Bitmap getExhibitBitmap() {
        if (bitmap == null) {
            int questionOffset = getQuestionOffsetArg();
            Exhibit exhibit = getExhibitArg();

            // For offset 42 and file name a.png, this reads <cacheDir>/42/a.png.
            File cacheDir = new File(getActivity().getCacheDir(), String.valueOf(questionOffset));
            File exhibitImageFile = new File(cacheDir, exhibit.getFileName());
            bitmap = BitmapFactory.decodeFile(exhibitImageFile.getAbsolutePath());
        }
        return bitmap;
    }

    private Exhibit getExhibitArg() {
        return ((Exhibit) getArguments().getSerializable(EXTRA_EXHIBIT));
    }

    private int getQuestionOffsetArg() {
        return getArguments().getInt(EXTRA_QUESTION_OFFSET);
    }

    private static class ViewHolder {
        @InjectView(R.id.exhibit)
        public ZoomImageView exhibit;
    }

}
