/*
 * A shared base for the app's screens. onCreate runs initViews, initData, handleIntent and
 * initListeners in that order and registers the activity with ActivityStack, and onDestroy removes
 * it. The class also offers navigation by class name or by a URL-like string, each logged through
 * Baidu StatService. It keeps a single waiting dialog and provides toast helpers. A lock lets one
 * startActivityForResult through until the activity resumes or gets a result, and a rationale
 * dialog serves PermissionsDispatcher requests.
 */
package com.renlalio.cloudlibrary.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.ActivityStack;
import com.renlalio.cloudlibrary.customview.WatingDialog;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

/**
 * 基础页面控件
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * 等待对话框
	 */
	protected WatingDialog waitingDialog;

	/**
	 * 页面是否已销毁
	 */
	protected boolean destroyedFlag;

	/**
	 * Cleared when a start passes the lock and set again in onResume and onActivityResult, so a
	 * quick second tap does not launch a second screen.
	 */
	private boolean activityStartAllowed = true;

	/**
	 * Holds the rationale dialog weakly so onDestroy can dismiss it if it is still showing.
	 */
	private WeakReference<Dialog> dialogRef;

	protected abstract void initViews(Bundle savedInstanceState);

	protected boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyedFlag = false;
		// initViews runs first so that handleIntent and initListeners can use the views it finds.
		initViews(savedInstanceState);
		initData(savedInstanceState);
		handleIntent(getIntent());
		initListeners();
		ActivityStack.getInstance().addActivity(this);
	}



	/**
	 * 初始化数据
	 */
	protected void initData(Bundle savedInstanceState) {
	}



	/**
	 * 控件事件监听设置
	 */
	protected void initListeners() {
	}

	public void startActivityByClassName(String packageName, Intent itent) {
		// The event is logged with the class name before lookup; a class that does not exist is
		// silently ignored.
		StatService.onEvent(this, packageName, "");
		try {
			Class<?> classType = Class.forName(packageName);
			if (classType != null) {
				itent.setClass(this, classType);
				startActivity(itent);
			}
		} catch (ClassNotFoundException e) {

		}
	}

	public void startActivityByClassName(String packageName) {
		startActivityByClassName(packageName, new Intent());
	}

	/**
	 * 通过类名跳转到对应的页面
	 */
	public void startActivityByClassNameForResult(String packageName,
												  Intent itent, int requestCode) {
		StatService.onEvent(this, packageName, "");
		try {
			Class<?> classType = Class.forName(packageName);
			if (classType != null) {
				itent.setClass(this, classType);
				startActivityForResult(itent, requestCode);
			}
		} catch (ClassNotFoundException e) {

		}
	}

	/**
	 * 通过类名跳转到对应的页面
	 */
	public void startActivityByClassNameForResult(String packageName,
												  int requestCode) {
		startActivityByClassNameForResult(packageName, new Intent(),
				requestCode);
	}

	/**
	 * Returns the text before the first comma, for example "a.B,x" → "a.B"; with no comma, the
	 * whole string is returned.
	 */
	private String firstSegment(String seg) {
		String rst = seg;
		int index = seg.indexOf(",");
		if (index != -1) {
			rst = seg.substring(0, index);
		}
		return rst;
	}

	public void startActivityFromUrl(String url) {
		if (url == null) {
			return;
		}
		// Expected form is "class,:key=value&key=value". For example,
		// "com.x.Page,:id=(int)5&n=bob" starts com.x.Page with int extra id=5 and String extra
		// n="bob". Without a comma, the whole string is used as the class name.
		String currentPageName = firstSegment(url);
		if (currentPageName != null && !currentPageName.trim().isEmpty()) {
			Intent i = new Intent();
			int index = url.indexOf(":");
			// Without a colon after the first character, no activity is started, even if the class
			// exists.
			if (index > 0) {
				// The property text starts just after the colon.
				// A pair without "=" gets an empty String value, and a value may itself contain "=".
				String propertyStr = url.substring(index + 1);
				String[] sets = propertyStr.split("&");

				for (String property : sets) {
					String[] temp = property.split("=", 2);
					String key = temp[0];
					String value = temp.length > 1 ? temp[1] : "";

					// The prefixes are 5 and 8 characters long; a malformed number after them
					// throws NumberFormatException out of this method.
					if (value.startsWith("(int)")) {
						i.putExtra(key, Integer.valueOf(value.substring(5)));
					} else if (value.startsWith("(double)")) {
						i.putExtra(key, Double.valueOf(value.substring(8)));
					} else {
						i.putExtra(key, value);
					}

				}
				try {
					Class<?> classType = Class.forName(currentPageName);
					i.setClass(this, classType);
					// The activity is started only when the class was found.
					startActivity(i);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Returning to the foreground re-enables starting activities.
		activityStartAllowed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both the waiting dialog and any rationale dialog are dismissed so no window is left
		// attached to a destroyed activity.
		dismissWaitingDialog();
		destroyedFlag = true;
		ActivityStack.getInstance().removeActivity(this);
		Dialog dialog = dialogRef != null ? dialogRef.get() : null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialogRef.clear();
			dialogRef = null;
		}
	}



	protected boolean canStartActivity() {
		return activityStartAllowed;
	}

	protected void lockStartActivity() {
		activityStartAllowed = false;
	}


	protected void showWaitingDialog() {
		if (!isFinishing()) {
			// Any previous dialog is dismissed first, so at most one waiting dialog is referenced.
			dismissWaitingDialog();
			waitingDialog = new WatingDialog(this);
			waitingDialog.show();
		}
	}

	protected void showWaitingDialog(boolean dismissOnBackPressed) {
		if (!isFinishing()) {
			// When true, the dialog is shown through showWaiting; when false, it falls back to the
			// plain show path.
			if (dismissOnBackPressed) {
				dismissWaitingDialog();
				waitingDialog = new WatingDialog(this);
				waitingDialog.showWaiting();
			} else {
				showWaitingDialog();
			}
		}
	}

	protected void showWaitingDialog(String message) {
		if (!isFinishing()) {
			// A null message falls back to the plain dialog without text.
			if (message != null) {
				dismissWaitingDialog();
				waitingDialog = new WatingDialog(this);
				waitingDialog.showWaiting();
				waitingDialog.setMessage(message);
			} else {
				showWaitingDialog();
			}
		}
	}


	protected void dismissWaitingDialog() {
		// The field is cleared only when the dialog was showing; a hidden dialog stays referenced
		// until it is replaced.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(int resId) {
		showToast(resId, Toast.LENGTH_SHORT);
	}

	public void showToast(String msg, int type) {
		Toast.makeText(this, msg, type).show();
	}

	public void showToast(int resId, int type) {
		Toast.makeText(this, getString(resId), type).show();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
									   Bundle options) {
		// While locked, the request is dropped without any error or callback.
		if (canStartActivity()) {
			lockStartActivity();
			super.startActivityForResult(intent, requestCode, options);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including a cancelled one, unlocks further starts.
		activityStartAllowed = true;
	}

	/**
	 * 初始化意图数据
	 */
	protected void handleIntent(Intent intent) {
	}

	/**
	 * 解释何时需要授权权限
	 */
	protected void showPermissionRationale(@StringRes final int messageResId, final PermissionRequest request) {
		// The dialog cannot be cancelled. Permit calls proceed and Reject calls cancel on the
		// request, and the dialog is kept weakly for onDestroy.
		final AlertDialog builder = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.common_permit, (dialog, which) -> grantPermission(request, dialog, which))
				.setNegativeButton(R.string.common_reject, (dialog, which) -> denyPermission(request, dialog, which))
				.setCancelable(false)
				.setMessage(messageResId)
				.setOnCancelListener(DialogInterface::dismiss)
				.show();
		dialogRef = new WeakReference<Dialog>(builder);
	}

	private static void grantPermission(PermissionRequest request, DialogInterface dialog, int which) {
		request.proceed();
	}

	private static void denyPermission(PermissionRequest request, DialogInterface dialog, int which) {
		request.cancel();
	}


}
