/*
 * Receives notice that the page's exhibits button was pressed.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.callback;

public interface OnExhibitsButtonClickedListener {
    void onExhibitsButtonClicked();
}
