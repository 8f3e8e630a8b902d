/*
 * Runs the data-center migration behind a horizontal progress dialog. startMigrate shows the
 * dialog and binds SyncDataService. The callback is registered on the binder once the connection
 * arrives, and the service then reports progress, a message, completion, or a missing network.
 * Every ending path, including Cancel, goes through finish, which dismisses the dialog, unbinds
 * and optionally shows a toast. The bound flag is the state shared by startMigrate and finish.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlalio.cloudlibrary.service.SyncDataService;
import com.renlalio.res.R;

/**
 * The data migration of the data center: binds SyncDataService, which fetches each customer's
 * data package from the server, and shows its progress until it is done.
 */
public class DataMigrateBusiness {

	private Context context;
	private ProgressDialog progressDialog;
	private SyncDataService.SyncBinder binder;
	/**
	 * bound makes startMigrate ignore a second call while a migration runs, and makes finish
	 * unbind at most once.
	 */
	private boolean bound;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (SyncDataService.SyncBinder) service;
			// No progress can reach the dialog until this point, because the service only gets the
			// callback when the connection is made.
			binder.setCallback(callback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	};

	private SyncDataService.SyncCallback callback = new SyncDataService.SyncCallback() {
		@Override
		public void onLocalDataReady() {
			// Local data being ready ends the migration with a fixed message instead of a
			// download.
			finish(context.getString(R.string.common_migrate_local_data));
		}

		@Override
		public void onProgress(String message, int percent, String dataSize) {
			// The dataSize text is appended after the message, and percent goes straight to the
			// progress bar.
			progressDialog.setMessage(message + " " + dataSize);
			progressDialog.setProgress(percent);
		}

		@Override
		public void onMessage(String message) {
			finish(message);
		}

		@Override
		public void onFinished() {
			finish(null);
		}

		@Override
		public void onNetworkUnavailable() {
			// The dialog cannot be cancelled by the user, so one of its two buttons must be
			// chosen. Continue lets the service go on without a network; Cancel ends the migration
			// silently.
			new AlertDialog.Builder(context)
					.setTitle(R.string.common_tip)
					.setMessage(R.string.common_migrate_no_network)
					.setCancelable(false)
					.setPositiveButton(R.string.common_migrate_continue, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							binder.forceContinue();
						}
					})
					.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish(null);
						}
					}).show();
		}
	};

	public DataMigrateBusiness(Context context) {
		this.context = context;
	}

	public void startMigrate() {
		if (bound) {
			return;
		}
		// A new dialog is built on each start, so finish only ever dismisses the current one.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.common_migrate_data);
		progressDialog.setMessage(context.getString(R.string.common_start_request_data));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish(null);
					}
				});
		progressDialog.show();
		bound = context.bindService(new Intent(context, SyncDataService.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * finish is idempotent: the dismiss, unbind and toast each run only when there is something to
	 * do. A null or empty message ends without a toast.
	 */
	private void finish(String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (bound) {
			context.unbindService(connection);
			bound = false;
		}
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
