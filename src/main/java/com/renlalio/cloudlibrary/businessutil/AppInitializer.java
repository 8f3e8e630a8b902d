/*
 * Copies the speech engine's asset files on a new background thread. init returns at once, before
 * the copy is done.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;

/**
 * Readies at start the files that the app's engines read: the speech models (YfbdTTS).
 */
public class AppInitializer {

	public static void init(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				YfbdTTS.copyAssets(context);
			}
		}).start();
	}
}
