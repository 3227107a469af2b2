/*
 * Receives notice that the page's case study button was pressed.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.callback;

public interface OnCaseStudyButtonClickedListener {
    void onCaseStudyButtonClicked();
}
