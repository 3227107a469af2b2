/*
 * Receives notice that the page's hot area button was pressed.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.callback;

public interface OnHotAreaButtonClickedListener {
    void onHotAreaButtonClicked();
}
