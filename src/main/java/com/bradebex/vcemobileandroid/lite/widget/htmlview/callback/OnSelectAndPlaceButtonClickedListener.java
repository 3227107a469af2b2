/*
 * Receives notice that the page's select-and-place button was pressed.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.callback;

public interface OnSelectAndPlaceButtonClickedListener {
    void onSelectAndPlaceButtonClicked();
}
