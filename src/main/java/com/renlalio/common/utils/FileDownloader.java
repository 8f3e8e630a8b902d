/*
 * Adapts DownloadTask's DownloadListener2 callbacks to DownloadListener: finish becomes
 * onComplete, failure becomes onError and cancel becomes onPause. Each of these passes on the
 * state map, which a new FileDownloader can take to resume.
 */
package com.renlalio.common.utils;

import java.util.Map;

/**
 * A DownloadTask reported through one listener interface: a stop by cancel() is a pause whose
 * state can resume the download later.
 */
public class FileDownloader extends DownloadTask {

	public interface DownloadListener {
		void onStart(long progress);

		void onError(String message, Map<String, String> state);

		void onProgress(Map<String, String> state);

		void onPause(Map<String, String> state);

		void onComplete(Map<String, String> state);

		/**
		 * A message here means there is nothing to download; it goes to onCancel.
		 */
		String checkDownloaded();

		void onCancel(String message);
	}

	public FileDownloader(String url, String path, Map<String, String> state) {
		super(url, path, state);
	}

	public void start(final DownloadListener listener) {
		// A non-null answer ends start before the task runs, so no other callback fires.
		String skip = listener.checkDownloaded();
		if (skip != null) {
			listener.onCancel(skip);
			return;
		}
		start(new DownloadListener2() {
			@Override
			public void onStart(long progress) {
				listener.onStart(progress);
			}

			@Override
			public void onProgress(Map<String, String> state) {
				listener.onProgress(state);
			}

			@Override
			public void onFinish(Map<String, String> state) {
				listener.onComplete(state);
			}

			@Override
			public void onFailure(String message, Map<String, String> state) {
				listener.onError(message, state);
			}

			// The task's cancel is reported as a pause because its state map stays usable for a
			// resume.
			@Override
			public void onCancel(Map<String, String> state) {
				listener.onPause(state);
			}
		});
	}
}
