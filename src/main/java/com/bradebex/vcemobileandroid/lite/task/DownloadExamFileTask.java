/*
 * Downloads an exam file on a loader background thread and copies the response body block by block
 * into destFile. The URL comes from the "download_link" field of the given JSON object. Before
 * each block is written, the loop checks a cancel flag and the network state, and it sends the
 * running byte count to the progress dialog through the fragment manager. A stop or any failure
 * deletes destFile and yields a Result whose resource id names the message to show. The delivered
 * result is kept, so a restarted loader hands it back instead of downloading again.
 */
package com.bradebex.vcemobileandroid.lite.task;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.AsyncTaskLoader;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.dialog.OperationInProgressDialog;
import com.bradebex.vcemobileandroid.lite.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class DownloadExamFileTask extends AsyncTaskLoader<DownloadExamFileTask.Result> {

	public enum Result {
		Succeeded (R.string.notification_downloadedSuccessfully),
		Cancelled (R.string.notification_operationCancelled),
		Failed (R.string.notification_downloadFailed),
		NoInternetConnection (R.string.notification_noInternetConnection);

		private final int message;

		/**
		 * Each constant keeps a string resource id, which callers turn into the notification text
		 * through getMessage().
		 */
		Result(int messageId) {
			message = messageId;
		}

		public int getMessage() {
			return message;
		}
	}

	private final FragmentManager fragmentManager;
	private final JSONObject examJsonObject;
	private final File destFile;
	/**
	 * Written by cancel() on another thread and read by the download loop, hence volatile. It is
	 * checked once per block, so a stop takes effect only after the read in progress returns.
	 */
	private volatile boolean isCanceled = false;
	/**
	 * Stops a second forceLoad from starting while the first download is still running and no
	 * result has arrived.
	 */
	private boolean isLoading = false;
	/**
	 * Outcome of the finished download, null until deliverResult has run once.
	 */
	private Result result;
	
	public DownloadExamFileTask(Context context, FragmentManager fragmentManager, JSONObject examJsonObject, File destFile) {
		super(context);
		this.fragmentManager = fragmentManager;
		this.examJsonObject = examJsonObject;
		this.destFile = destFile;
	}

	@Override
	public Result loadInBackground() {
		try {
			URL downloadLink = new URL(examJsonObject.getString("download_link"));

			URLConnection connection = downloadLink.openConnection();

			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(destFile);
			int totalBytesRead = 0;
			int numRead = 0;
			// The block size comes from an integer resource. Each read returns at most that many
			// bytes, and may return fewer.
			int bufferSize = getContext().getResources().getInteger(R.integer.addingExamFile_blockSize);
			byte[] buffer = new byte[bufferSize];
			while ((numRead = input.read(buffer)) != -1) {
				// Checked after a block has been read but before it is written, so the file is
				// closed and removed without that last block.
				if (isCanceled) {
					output.close();
					destFile.delete();
					return Result.Cancelled;
				}

				if (!SystemUtil.isNetworkConnected(getContext())) {
					output.close();
					destFile.delete();
					return Result.NoInternetConnection;
				}

				totalBytesRead += numRead;
				// Progress is the cumulative byte count, not a percentage: after reads of 4096 and
				// 1808 bytes the dialog receives 5904.
				OperationInProgressDialog.setProgress(fragmentManager, totalBytesRead);

				output.write(buffer, 0, numRead);
			}
			output.flush();

			output.close();
			input.close();

			return Result.Succeeded;
		} catch (Exception ex) {
			ex.printStackTrace();
			destFile.delete();
			return Result.Failed;
		}
	}

	@Override
	public void deliverResult(Result data) {
		// Kept so that onStartLoading can redeliver the outcome on a later start.
		result = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		// Downloads on the first start only. A later start, such as coming back to the screen,
		// hands back the result kept, so a finished download is neither repeated nor deleted.
		if (result != null) {
			deliverResult(result);
		} else if (!isLoading) {
			isLoading = true;
			forceLoad();
		}
	}

	/**
	 * Only raises the flag. The loop sees it at its next block, closes the output, deletes the
	 * file and returns Cancelled.
	 */
	public void cancel() {
		isCanceled = true;
	}
}
