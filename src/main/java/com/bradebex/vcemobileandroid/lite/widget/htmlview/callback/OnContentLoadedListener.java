/*
 * Receives the content-loaded event, with no data, from CallbacksHolder.
 */
package com.bradebex.vcemobileandroid.lite.widget.htmlview.callback;

public interface OnContentLoadedListener {
	void onContentLoaded();
}
