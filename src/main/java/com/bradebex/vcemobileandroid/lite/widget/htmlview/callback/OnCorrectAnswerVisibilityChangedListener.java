/*
 * Receives the correct answer's new visibility as a single boolean.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.callback;

public interface OnCorrectAnswerVisibilityChangedListener {
	void onCorrectAnswerVisibilityChanged(boolean visible);
}
