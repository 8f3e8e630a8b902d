/*
 * Runs each start's download on a new thread and relays every event through one main-looper
 * Handler, so listener calls arrive on the main thread in the order they were posted. Each start
 * method wraps its listener in an Events adapter that maps the shared events to that listener's
 * callbacks. The worker writes the state map under the map's own lock; progress callbacks get
 * copies, and the other callbacks get the live map.
 */
package com.renlalio.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one file on its own thread and reports on the main thread. The state map (kept by the
 * caller between runs) records the address, the file, the total length, the server's tag of the
 * file, the progress in percent and whether the file is complete; a run whose file is partly there and whose
 * state names the same address and tag asks the server for the rest only.
 */
public class DownloadTask {

	public static final String KEY_URL = "url";
	public static final String KEY_PATH = "path";
	public static final String KEY_LENGTH = "length";
	public static final String KEY_TAG = "tag";
	public static final String KEY_PROGRESS = "progress";
	public static final String KEY_FINISHED = "finished";

	private final String url;
	private final String path;
	private final Map<String, String> state;
	/**
	 * Bound to the main Looper rather than the caller's, so a start from any thread still reports
	 * on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile boolean finished;
	private volatile int progress;

	public DownloadTask(String url, String path) {
		this(url, path, null);
	}

	public DownloadTask(String url, String path, Map<String, String> state) {
		this.url = url;
		this.path = path;
		// With no map given, the task keeps its own, which no later task sees; only a passed-in
		// map lets a later run resume.
		this.state = state == null ? new HashMap<String, String>() : state;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * The listener's check may skip the download: its message goes to onCancel.
	 */
	public void start(final Listener listener) {
		// The check runs on the calling thread, before any thread starts.
		String skip = listener.checkBeforeDownload();
		if (skip != null) {
			listener.onCancel(skip);
			return;
		}
		// This adapter maps neither tagged nor stopped, so a cancelled run sends this listener
		// nothing.
		run(new Events() {
			void started(int percent) {
				listener.onStart(state);
				listener.onProgress(percent);
			}

			void progressed() {
				listener.onProgressChanged(copy());
			}

			void completed() {
				listener.onSuccess(state);
			}

			void failed(String message) {
				listener.onFailed(message, state);
			}
		});
	}

	public void start(final DownloadListener2 listener) {
		run(new Events() {
			void started(int percent) {
				listener.onStart(percent);
			}

			void tagged(String tag) {
				listener.onUpdate(tag, state);
			}

			void progressed() {
				listener.onProgress(copy());
			}

			void completed() {
				// onFinish gets the state first, and onComplete follows in the same posted step.
				listener.onFinish(state);
				listener.onComplete();
			}

			void failed(String message) {
				listener.onFailure(message, state);
			}

			void stopped() {
				listener.onCancel(state);
			}
		});
	}

	private Map<String, String> copy() {
		// Copying under the worker's lock gives the listener a snapshot that later puts can't
		// change.
		synchronized (state) {
			return new HashMap<String, String>(state);
		}
	}

	private void post(Runnable runnable) {
		handler.post(runnable);
	}

	private void run(final Events events) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(events);
			}
		}, "DownloadTask").start();
	}

	private void download(final Events events) {
		File file = new File(path);
		HttpURLConnection connection = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			long done = 0;
			// Resumes only when the file exists, the address matches and the last run didn't
			// finish. The tag is not compared here; it is sent as If-Range, and a server whose
			// file changed answers 200 with the whole file.
			if (file.exists() && url.equals(state.get(KEY_URL)) && !"1".equals(state.get(KEY_FINISHED))) {
				done = file.length();
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
				if (state.get(KEY_TAG) != null) {
					connection.setRequestProperty("If-Range", state.get(KEY_TAG));
				}
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// On a 200 the file is rewritten from the start, since the server didn't honour the
			// range.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				done = 0;
			}
			// On a 206, getContentLength is the remaining length: with 500 bytes kept and 1500
			// sent, total is 2000 and the start is 25%. On a fresh file with unknown length (-1),
			// total is -1 and percent reports 0 throughout.
			final long total = done + connection.getContentLength();
			String tag = connection.getHeaderField("ETag");
			if (tag == null) {
				tag = connection.getHeaderField("Last-Modified");
			}
			final String newTag = tag;
			synchronized (state) {
				state.put(KEY_URL, url);
				state.put(KEY_PATH, path);
				state.put(KEY_LENGTH, String.valueOf(total));
				state.put(KEY_FINISHED, "0");
				// Without either header, the old tag stays in the map.
				if (tag != null) {
					state.put(KEY_TAG, tag);
				}
			}
			progress = percent(done, total);
			final int startPercent = progress;
			post(new Runnable() {
				@Override
				public void run() {
					events.started(startPercent);
					events.tagged(newTag);
				}
			});
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					// Checked after each read, so the chunk just read is not written. The file
					// keeps what it has and the finished flag stays "0", which lets the next run
					// resume.
					if (cancelled) {
						post(new Runnable() {
							@Override
							public void run() {
								events.stopped();
							}
						});
						return;
					}
					out.write(buffer, 0, n);
					done += n;
					int now = percent(done, total);
					// Posting only when the whole percent changes caps progress events at about
					// one hundred per run.
					if (now != progress) {
						progress = now;
						synchronized (state) {
							state.put(KEY_PROGRESS, String.valueOf(now));
						}
						post(new Runnable() {
							@Override
							public void run() {
								events.progressed();
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			synchronized (state) {
				state.put(KEY_PROGRESS, "100");
				// A "1" here makes the next run with this map start over instead of resuming.
				state.put(KEY_FINISHED, "1");
			}
			progress = 100;
			finished = true;
			post(new Runnable() {
				@Override
				public void run() {
					events.completed();
				}
			});
		} catch (final IOException e) {
			// finished is set on failure too, so isFinished means the run ended, not that it
			// succeeded.
			finished = true;
			post(new Runnable() {
				@Override
				public void run() {
					events.failed(String.valueOf(e.getMessage()));
				}
			});
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static int percent(long done, long total) {
		// done*100 is computed as a long, so large files don't overflow; 1500 of 4000 gives 37.
		return total <= 0 ? 0 : (int) (done * 100 / total);
	}

	/**
	 * A base of no-ops, so each adapter overrides only the events its listener has.
	 */
	private static class Events {
		void started(int percent) {
		}

		void tagged(String tag) {
		}

		void progressed() {
		}

		void completed() {
		}

		void failed(String message) {
		}

		void stopped() {
		}
	}

	/**
	 * Callbacks of start(Listener); each does nothing unless overridden.
	 */
	public static class Listener {
		public void onStart(Map<String, String> state) {
		}

		public void onProgress(long progress) {
		}

		public void onProgressChanged(Map<String, String> state) {
		}

		public void onSuccess(Map<String, String> state) {
		}

		public void onFinished(Map<String, String> state) {
		}

		public void onFailed(String message, Map<String, String> state) {
		}

		public void onCancel(String message) {
		}

		/**
		 * A message here means there is nothing to download.
		 */
		public String checkBeforeDownload() {
			return null;
		}
	}

	/**
	 * Callbacks of start(DownloadListener2); each does nothing unless overridden.
	 */
	public static class DownloadListener2 {
		public void onStart(long progress) {
		}

		public void onUpdate(String tag, Map<String, String> state) {
		}

		public void onProgress(Map<String, String> state) {
		}

		public void onFinish(Map<String, String> state) {
		}

		public void onComplete() {
		}

		public void onFailure(String message, Map<String, String> state) {
		}

		public void onCancel(Map<String, String> state) {
		}

		public void onStop(Map<String, String> state) {
		}
	}
}
