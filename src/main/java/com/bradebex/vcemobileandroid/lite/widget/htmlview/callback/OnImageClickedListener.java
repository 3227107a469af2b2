/*
 * Receives the image source string the page reported as clicked.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.callback;

public interface OnImageClickedListener {
    void onImageClicked(String imageFileName);
}
