/*
 * Downloads a URL's body as UTF-8 text off the UI thread and reports it to a VastLoadCallback on
 * the UI thread. The callback must be set before the task finishes, because onPostExecute calls it
 * without a null check.
 */
package com.adsmogo.interstitial.video.vast;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Requests a URL in the background and hands the answer, or the failure, to its callback on the
 * UI thread.
 */
final class VastDownloadTask extends AsyncTask {

	private String url;

	private VastLoadCallback callback;

	VastDownloadTask(String url) {
		this.url = url;
	}

	void setCallback(VastLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... args) {
		try {
			InputStream is = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Failures are returned rather than thrown, so onPostExecute can tell them apart by
			// type and route them to onFailed.
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof Exception) {
			callback.onFailed((Exception) result);
		} else {
			callback.onDownloaded((String) result);
		}
	}
}
