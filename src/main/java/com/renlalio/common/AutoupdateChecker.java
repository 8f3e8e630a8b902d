/*
 * Fetches an XML version description in the background and compares its name with the installed
 * versionName. When they differ, it shows a dialog that cannot be cancelled, whose first button
 * opens the download address. Dialogs and toasts go to the activity given at construction and are
 * skipped once it is finishing. A required update, set by the force argument or by isforce "3",
 * makes both buttons finish the activity.
 */
package com.renlalio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;
import com.renlalio.common.platform.DataContextFactory;
import com.renlalio.yflib.R;

import java.io.ByteArrayInputStream;

/**
 * 自动更新检查: 读取地址上的版本说明（XML: name 版本名, url 下载地址, desc 说明, isforce 为3时必须更新），
 * 版本名与本程序不同时询问是否下载新版本
 */
public class AutoupdateChecker {

	private Activity activity;
	/**
	 * Off by default, so a check stays quiet unless a different version is found.
	 */
	private boolean showToast = false;

	public AutoupdateChecker(Activity activity) {
		this.activity = activity;
	}

	/** 已是最新版本或检查失败时也给出提示 */
	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	public void start(String url, final boolean force) {
		new AsyncHttpClient().get(url, new StringMessageHandler() {
			@Override
			public void onSuccess(String content) {
				IDataContext dc = null;
				try {
					// Any failure while parsing, including an unsupported encoding, leaves dc null
					// and leads to the error branch below.
					dc = DataContextFactory.newXmlDomDC(new ByteArrayInputStream(content.getBytes("UTF-8")));
				} catch (Exception e) {
				}
				// name and url are required; desc and isforce are optional.
				if (dc == null || dc.getChild("name") == null || dc.getChild("url") == null) {
					toast(R.string.autoupdate_err);
					return;
				}
				String name = dc.getChild("name").getValue(null);
				// Any difference counts as an update, not only a higher version: "2.0" installed
				// with "1.9" published still prompts.
				if (name.equals(currentVersion())) {
					toast(R.string.autoupdate_ready);
					return;
				}
				IDataContext isforce = dc.getChild("isforce");
				IDataContext desc = dc.getChild("desc");
				// A missing desc becomes an empty string in the dialog message.
				showUpdate(name, dc.getChild("url").getValue(null), desc == null ? "" : desc.getValue(null),
						force || (isforce != null && "3".equals(isforce.getValue(null))));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast(R.string.autoupdate_err);
			}
		});
	}

	private String currentVersion() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// With an empty installed version, any non-empty published name counts as new.
			return "";
		}
	}

	private void toast(int resId) {
		// Needs both showToast and an activity that is not finishing, so error and up-to-date
		// messages are silent by default.
		if (showToast && !activity.isFinishing())
			Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
	}

	private void showUpdate(String name, final String url, String desc, final boolean must) {
		// The reply may arrive after the activity has begun finishing; no dialog is built then.
		if (activity.isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.autoupdate_desc));
		builder.setMessage(activity.getString(R.string.autoupdate_msg, name, desc)
				+ (must ? "\n" + activity.getString(R.string.autoupdate_must) : ""));
		// Back and outside taps cannot dismiss it, so the user must press one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.autoupdate_go, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				if (must)
					activity.finish();
			}
		});
		// A required update shows a quit button instead of not now, and pressing it finishes the
		// activity.
		builder.setNegativeButton(must ? R.string.autoupdate_quit : R.string.autoupdate_notnow,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (must)
							activity.finish();
					}
				});
		builder.show();
	}
}
