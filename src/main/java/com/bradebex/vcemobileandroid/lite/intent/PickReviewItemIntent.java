/*
 * An Intent that carries a chosen item's index as an integer extra under a fixed key, together
 * with a request code constant.
 */
package com.bradebex.vcemobileandroid.lite.intent;

import android.content.Intent;

public class PickReviewItemIntent extends Intent {

	public static final int PICK_REVIEW_ITEM_REQUEST_CODE = 0;

	public static final String EXTRA_ITEM_INDEX = "item_index";

	/**
	 * The index is stored at construction, so a reader gets it back with
	 * getIntExtra(EXTRA_ITEM_INDEX, ...).
	 */
	public PickReviewItemIntent(int selectedIndex) {
		putExtra(EXTRA_ITEM_INDEX, selectedIndex);
	}

}
