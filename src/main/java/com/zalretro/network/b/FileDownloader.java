package com.zalretro.network.b;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.AsyncHttpGet;

import java.io.File;
import java.util.concurrent.Future;

public class FileDownloader {
	/**
 * Downloads file from url to destPath.
 *
 * @param url     The url to download file from.
 * @param destPath The destination to save file to.
 * @param callback An optional callback to notify when download completed.
 */
	public static Future<File> download(String url, String destPath, final Callback callback) {
		// Runs on the library's shared default client and returns at once; the Future completes
		// with the saved file.
		return AsyncHttpClient.getDefaultInstance().executeFile(new AsyncHttpGet(url), destPath, new AsyncHttpClient.FileCallback() {
			@Override
			public void onCompleted(Exception e, AsyncHttpResponse response, File file) {
				// The callback is optional; with null, the result is only available through the
				// returned Future.
				if (callback != null) {
					callback.onComplete(e, file);
				}
			}
		});
	}

	/**
	 * Called once per download, with either an exception or the saved file.
	 */
	public interface Callback {
		/**
 * Callback on download completed or error occurred.
 *
 * @param e    The error to indicate download failure. This will be null if download is
 *                successful.
 * @param file The file download to.
 */
		void onComplete(Exception e, File file);
	}
}
