/*
 * An Intent subclass that holds only a request code constant and puts no extras.
 */
package com.bradebex.vcemobileandroid.lite.intent;

import android.content.Intent;

public class DownloadExamFileIntent extends Intent {

	public static final int DOWNLOAD_EXAM_FILE_REQUEST_CODE = 0;

}
