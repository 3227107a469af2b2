/*
 * Receives notice that the page's point-and-shoot button was pressed.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.callback;

public interface OnPointAndShootButtonClickedListener {
    void onPointAndShootButtonClicked();
}
