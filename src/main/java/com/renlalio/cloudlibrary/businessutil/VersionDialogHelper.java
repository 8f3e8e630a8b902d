/*
 * Shows a focusable popup at the center of the anchor's window with a "checking" message. It then
 * fetches version info off the main thread through VersionChecker and, back on the main thread,
 * rewrites the message with the outcome. The task keeps the same TextView and popup, so the popup
 * stays up showing either the failure or the up-to-date text. It is closed here only when the
 * update screen opens; otherwise a touch outside closes it.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renlalio.cloudlibrary.activity.AutoupdateActivity;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.VersionChecker;
import com.renlalio.res.R;

/**
 * The version check of the "me" page: a small dialog over the anchor tells that the check runs and
 * then its outcome; a newer version opens the update screen instead.
 */
public class VersionDialogHelper {

	public static void show(final FragmentActivity activity, View anchor) {
		final TextView message = (TextView) activity.getLayoutInflater()
				.inflate(R.layout.dialog_version_check, null);
		message.setText(R.string.common_version_checking);
		// The last argument makes the popup focusable, and together with setOutsideTouchable a
		// touch outside dismisses it.
		final PopupWindow popup = new PopupWindow(message, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		final String url = PreferenceManager.getInstance().getConfigString("key_url_app_version", "");
		new AsyncTask<Void, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Void... params) {
				return VersionChecker.fetchVersionInfo(activity, url);
			}

			@Override
			protected void onPostExecute(Bundle bundle) {
				// A finishing activity is left alone, so no text is set and no update screen is
				// opened.
				if (activity.isFinishing()) {
					return;
				}
				// A null bundle from fetchVersionInfo is shown as a failed check.
				if (bundle == null) {
					message.setText(R.string.common_version_check_fail);
				} else if (VersionChecker.isCurrentVersion(activity, bundle.getString("name"))) {
					message.setText(R.string.common_version_newest);
				} else {
					popup.dismiss();
					Intent intent = new Intent(activity, AutoupdateActivity.class);
					intent.putExtra("versionBundle", bundle);
					activity.startActivity(intent);
				}
			}
		}.execute();
	}
}
