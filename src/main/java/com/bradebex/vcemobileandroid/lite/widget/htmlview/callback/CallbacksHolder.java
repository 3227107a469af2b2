/*
 * Keeps at most one listener for each of eight HTML-view events and forwards each event to it. The
 * view's command executors call the dispatch methods, and screen code registers listeners through
 * the setters. A setter replaces the stored listener, and passing null clears it. Each dispatch
 * method first checks its listener for null. An event fired before a listener is set, or after it
 * is cleared, is therefore dropped quietly and is neither queued nor thrown.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.callback;

public class CallbacksHolder {

    /**
     * Every field starts null, so each dispatch method below does nothing until its matching
     * setter has been called.
     */
    private OnContentLoadedListener onContentLoadedListener = null;
    private OnCorrectAnswerVisibilityChangedListener onCorrectAnswerVisibilityChangedListener = null;
    private OnImageClickedListener onImageClickedListener = null;
    private OnCaseStudyButtonClickedListener onCaseStudyButtonClickedListener = null;
    private OnExhibitsButtonClickedListener onExhibitsButtonClickedListener = null;
    private OnPointAndShootButtonClickedListener onPointAndShootButtonClickedListener = null;
    private OnHotAreaButtonClickedListener onHotAreaButtonClickedListener = null;
    private OnSelectAndPlaceButtonClickedListener onSelectAndPlaceButtonClickedListener = null;

    /**
     * Replaces rather than adds: only the most recently set listener gets events, and null
     * unregisters it.
     */
    public void setOnContentLoadedListener(OnContentLoadedListener listener) {
        this.onContentLoadedListener = listener;
    }

    public void setOnCorrectAnswerVisibilityChangedListener(OnCorrectAnswerVisibilityChangedListener listener) {
        this.onCorrectAnswerVisibilityChangedListener = listener;
    }

    public void setOnImageClickedListener(OnImageClickedListener listener) {
        this.onImageClickedListener = listener;
    }

    public void setOnCaseStudyButtonClickedListener(OnCaseStudyButtonClickedListener listener) {
        this.onCaseStudyButtonClickedListener = listener;
    }

    public void setOnExhibitsButtonClickedListener(OnExhibitsButtonClickedListener listener) {
        this.onExhibitsButtonClickedListener = listener;
    }

    public void setOnPointAndShootButtonClickedListener(OnPointAndShootButtonClickedListener listener) {
        this.onPointAndShootButtonClickedListener = listener;
    }

    public void setOnHotAreaButtonClickedListener(OnHotAreaButtonClickedListener listener) {
        this.onHotAreaButtonClickedListener = listener;
    }

    public void setOnSelectAndPlaceButtonClickedListener(OnSelectAndPlaceButtonClickedListener listener) {
        this.onSelectAndPlaceButtonClickedListener = listener;
    }

    /**
     * Reached from the answers-shuffled executor; with no listener set the signal is simply lost.
     */
    public void contentLoaded() {
        if (onContentLoadedListener != null) {
            onContentLoadedListener.onContentLoaded();
        }
    }

    /**
     * Passes the visibility flag through unchanged.
     */
    public void correctAnswerVisibilityChanged(boolean currentVisibility) {
        if (onCorrectAnswerVisibilityChangedListener != null) {
            onCorrectAnswerVisibilityChangedListener.onCorrectAnswerVisibilityChanged(currentVisibility);
        }
    }

    /**
     * The name is whatever string the page sent as imageSrc, forwarded without any checks.
     */
    public void imageClicked(String imageFileName) {
        if (onImageClickedListener != null) {
            onImageClickedListener.onImageClicked(imageFileName);
        }
    }

    /**
     * The button dispatchers carry no data and only tell their listener that the page button was
     * pressed.
     */
    public void caseStudyButtonClicked() {
        if (onCaseStudyButtonClickedListener != null) {
            onCaseStudyButtonClickedListener.onCaseStudyButtonClicked();
        }
    }

    public void exhibitsButtonClicked() {
        if (onExhibitsButtonClickedListener != null) {
            onExhibitsButtonClickedListener.onExhibitsButtonClicked();
        }
    }

    public void pointAndShootButtonClicked() {
        if (onPointAndShootButtonClickedListener != null) {
            onPointAndShootButtonClickedListener.onPointAndShootButtonClicked();
        }
    }

    public void hotAreaButtonClicked() {
        if (onHotAreaButtonClickedListener != null) {
            onHotAreaButtonClickedListener.onHotAreaButtonClicked();
        }
    }

    public void selectAndPlaceButtonClicked() {
        if (onSelectAndPlaceButtonClickedListener != null) {
            onSelectAndPlaceButtonClickedListener.onSelectAndPlaceButtonClicked();
        }
    }
}
