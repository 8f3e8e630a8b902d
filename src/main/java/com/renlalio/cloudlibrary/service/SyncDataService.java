/*
 * Downloads each customer's cloud photo package for a bound client and reports progress through a
 * SyncCallback. A client binds, receives SyncBinder and calls setCallback, which also hands the
 * service's Handler to PushActions; a run starts only when message 3 or 4 reaches that Handler. A
 * run loads all customers on a worker thread and, unless some customer already has local photos,
 * walks them in order through request, download, unzip and mark-synced. Each step ends by
 * advancing to the next customer, whether it succeeded or failed. Worker, network and download
 * callbacks post numbered messages that the Handler turns into callback calls, and unbinding
 * cancels the download and stops further steps.
 */
package com.renlalio.cloudlibrary.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.businessutil.AccountUtil;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.dao.PushActions;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.utils.DownloadTask;
import com.renlalio.common.utils.FileNameUtils;
import com.renlalio.common.utils.FileSizeFormatter;
import com.renlalio.common.utils.JsonUtils;
import com.renlalio.common.utils.LogUtil;
import com.renlalio.common.utils.NetworkUtil;
import com.renlalio.common.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 从云端同步客户图片
 */
public class SyncDataService extends Service {

	/**
	 * 客户列表
	 */
	private List<Customer> customers;
	/**
	 * 通知栏ID
	 */
	private int notificationId = 0;
	/**
	 * 压缩文件保存路径
	 */
	private String dataDir = StoragePaths.getDataDir();

	/**
	 * 0 第一个
	 */
	private int customerIndex = -1;

	/**
	 * 数据包大小
	 */
	private String downloadSize = "0B";

	/**
	 * 解除绑定后为true
	 */
	private boolean unbound;
	/**
	 * 跳过联网检查
	 */
	private boolean skipNetworkCheck;

	/**
	 * A single binder per service instance; every client that binds receives this same object.
	 */
	private SyncBinder binder = new SyncBinder();

	private SyncCallback callback;

	/**
	 * Holds the current package download so onUnbind can cancel it; each downloadArchive call
	 * replaces it.
	 */
	private DownloadTask downloader;

	public class SyncBinder extends Binder {

		/**
		 * Must run before any message reaches the handler, because every case there calls the
		 * callback without a null check.
		 */
		public void setCallback(SyncCallback callback) {
			SyncDataService.this.callback = callback;
			PushActions.register(SyncDataService.this, handler, false);
		}

		/**
		 * 跳过当前customer，继续下一个
		 */
		public void next() {
			// After onNetworkUnavailable the index already points at the blocked customer, so this
			// skips that customer and goes on to the next, checking the network again.
			nextCustomer();
		}

		/**
		 * 继续下载
		 */
		public void forceContinue() {
			// Reprocesses the customer at the current index without advancing, so after a network
			// stop it resumes with the blocked customer; the flag is never cleared, so later
			// customers in this service's life skip the check too.
			skipNetworkCheck = true;
			processCurrentCustomer();
		}

		/**
		 * @return true if the service has been unbound
		 */
		public boolean isUnbound() {
			return unbound;
		}
	}

	public interface SyncCallback {
		/**
		 * 本地有图片, 不需要下载时
		 */
		void onLocalDataReady();

		void onProgress(String message, int percent, String dataSize);

		void onMessage(String message);

		void onFinished();

		void onNetworkUnavailable();

	}

	/**
	 * Built on the thread that constructs the service, so callback methods run on that thread's
	 * looper; customerIndex and customers are read when a message is handled, not when it is
	 * posted.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 8 is progress with arg1 as percent and obj as text, 9 means every customer was
			// processed and is reported through onMessage, not onFinished, 10 means local photos
			// were found and 11 means no network; codes 0, 1, 3 and 4 are not posted anywhere in
			// this class.
			switch (msg.what) {
			case 8: // progress
				String message = (String) msg.obj;
				int percent = msg.arg1;
				LogUtil.d("sync", customerIndex + ":" + percent);
				callback.onProgress(formatProgress(message), percent, downloadSize);
				break;
			case 9: // 完成
				callback.onMessage(getString(R.string.common_migrate_data_finish));
				break;
			case 10:
				// 本地已有数据
				callback.onLocalDataReady();
				break;
			case 11:// 网络不可用
				callback.onNetworkUnavailable();
				break;
			case 0:
				callback.onMessage("");
				AccountUtil.onSessionReset(SyncDataService.this);
				break;
			case 1:
				callback.onMessage((String) msg.obj);
				AccountUtil.onSessionError(SyncDataService.this);
				break;
			// startSync is reached only from these two cases.
			case 3:
				startSync();
				break;
			case 4:
				startSync();
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Set before cancelling so that the download's onCancel, which calls nextCustomer, finds
		// unbound true and ends the run instead of moving on.
		unbound = true;
		if (downloader != null) {
			downloader.cancel();
		}
		cancelNotification();
		return super.onUnbind(intent);
	}

	private void startSync() {
		if (unbound) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 读取客户列表
				customers = CustomerDao.findAll();
				// Reset to -1 so the first nextCustomer lands on index 0.
				customerIndex = -1;
				handler.obtainMessage(8, 0, 0, getString(R.string.common_check_local_photo_state)).sendToTarget();
				// Any customer with local photos ends the run here with message 10, and nothing is
				// downloaded.
				if (hasLocalData(customers)) {
					handler.sendEmptyMessage(10);
				} else {
					handler.obtainMessage(8, 0, 0, getString(R.string.common_start_request_data)).sendToTarget();
					nextCustomer();
				}
			}
		}).start();
	}

	/**
	 * Prefixes the position, e.g. index 1 of 3 customers gives "(2/3) message"; while the index is
	 * still -1 at the start of a run it shows "(0/N)".
	 */
	private String formatProgress(String message) {
		return new StringBuffer() //
				.append("(") //
				.append(customerIndex + 1) //
				.append("/") //
				.append(customers.size()) //
				.append(") ") //
				.append(message) //
				.toString();
	}

	/**
	 * 本地是否有未整理的图片
	 */
	private boolean hasLocalData(List<Customer> customers) {
		// A null list counts as no local data, and an empty list also yields false because the
		// loop never runs.
		if (customers == null) {
			return false;
		}
		boolean ready = false;
		for (Customer customer : customers) {
			PhotoDao dao = new PhotoDao(customer.getCid(), false);
			ready = dao.hasPhotos();
			if (ready) {
				break;
			}
		}
		return ready;
	}

	private void nextCustomer() {
		if (unbound) {
			return;
		}
		// The index advances before the network check, so when message 11 is sent it already
		// points at the customer not yet requested.
		customerIndex++;
		if (!skipNetworkCheck && !NetworkUtil.isNetworkAvailable(this)) {
			handler.sendEmptyMessage(11);
			return;
		}
		processCurrentCustomer();
	}

	private void processCurrentCustomer() {
		// Once the index passes the last customer, e.g. index 3 with 3 customers, the run ends
		// with message 9.
		if (customerIndex < customers.size()) {
			requestCustomer(customers.get(customerIndex));
		} else {
			handler.sendEmptyMessage(9);
		}
	}

	/**
	 * 查询客户数据包
	 */
	private void requestCustomer(final Customer customer) {
		if (unbound) {
			return;
		}
		StringBuffer message = new StringBuffer();
		message.append(getString(R.string.common_request_customer)).append(customers.get(customerIndex).getCname()).append("(").append(customers.get(customerIndex).getCid()).append(")");
		handler.obtainMessage(8, 0, 0, message.toString()).sendToTarget();
		HttpClient client2 = new HttpClient();
		client2.setTimeout(15);
		PreferenceManager pm = PreferenceManager.getInstance();
		String userName = pm.getString("userName", "");
		PhotoDao photoDao = new PhotoDao(customer.getCid(), false);
		String sign = photoDao.getSign();
		// The configured URL template is filled in order with the stored user name, the customer
		// id and the sign from that customer's PhotoDao.
		client2.get(String.format(pm.getConfig(AppConstants.keyCustomerDataUrl, ""), userName, customer.getCid(), sign), new HttpCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				handleCustomerResponse(customer, t);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				handler.obtainMessage(8, 0, 0, customer.getCname() + getString(R.string.common_download_fail)).sendToTarget();
				// A failed request is only reported; the customer is not retried.
				nextCustomer();
			}
		});
	}

	/**
	 * 解析数据，下载数据包
	 */
	private void handleCustomerResponse(final Customer customer, String t) {
		if (unbound) {
			return;
		}
		try {
			JSONObject jsonObject2 = JsonUtils.parse(t);
			// A response without "mobileapi" downloads nothing and moves on to the next customer.
			if (jsonObject2.has("mobileapi")) {
				JSONObject subObject = jsonObject2.getJSONObject("mobileapi");
				String retcode = subObject.getString("retcode");
				if ("SUCCESS".equals(retcode)) {
					subObject = subObject.getJSONObject("resource");
					int size = subObject.getInt("size");
					String url = subObject.getString("content");
					// Kept in a field and sent with every later progress message until another
					// SUCCESS response replaces it; it is not reset between customers or runs.
					downloadSize = FileSizeFormatter.format(size);
					handler.obtainMessage(8, 0, 0, getString(R.string.common_request_customer_datazip, customer.getCname())).sendToTarget();
					downloadArchive(url, customer);
				} else {
					// A missing interface field throws into the catch below, and values other than
					// the two handled ones move on without a message.
					String interfaceType = subObject.getString("interface");
					if ("NOT_FOUND_RESOURCES".equals(interfaceType)) {
						handler.obtainMessage(8, 0, 0, getString(R.string.common_request_customer_no_data, customer.getCname())).sendToTarget();
					} else if ("LATEST_VERSION".equals(interfaceType)) {
						// arg1 of 100 shows a full bar for a customer whose data is already
						// current.
						handler.obtainMessage(8, 100, 0, getString(R.string.common_request_customer_most_new, customer.getCname())).sendToTarget();
					}
					nextCustomer();
				}
			} else {
				nextCustomer();
			}
		} catch (Exception e) {
			// Any parse or missing-field error is reported as a parse error, and the run continues
			// with the next customer.
			handler.obtainMessage(8, 0, 0, getString(R.string.common_request_customer_parse_error, customer.getCname())).sendToTarget();
			nextCustomer();
		}
	}

	/**
	 * 下载数据包到{@link StoragePaths#getDataDir()}下
	 */
	public void downloadArchive(String url, final Customer customer) {
		if (unbound) {
			return;
		}
		// The local path is dataDir plus the file name taken from the URL.
		final String fileName = FileNameUtils.getFileName(url, true);
		final String path = dataDir + File.separator + fileName;
		downloader = new DownloadTask(url, path);
		downloader.start(new DownloadTask.DownloadListener2() {
			public void onStart(long progress) {
				super.onStart(progress);
			}

			@Override
			public void onProgress(Map<String, String> map) {
				super.onProgress(map);
				String message = getString(R.string.common_download_customer_datazip, customers.get(customerIndex).getCname(), fileName);
				// A missing or non-numeric "progress" value lands in the catch and is shown as 0
				// percent, since Long.parseLong throws NumberFormatException for null as well.
				String preString = map.get("progress");
				long progress = 0L;
				try {
					progress = Long.parseLong(preString);
				} catch (NumberFormatException e) {
				}
				handler.obtainMessage(8, (int) progress, 0, message).sendToTarget(); // 更新进度
				// At 100 a second message with the file-finished text follows the regular progress
				// update.
				if (progress == 100) {
					// 显示成功信息
					handler.obtainMessage(8, (int) progress, 0, fileName + getString(R.string.common_download_finish)).sendToTarget();
				}
			}

			@Override
			public void onFailure(String status, Map<String, String> map) {
				super.onFailure(status, map);
				long progress = 0L;
				String preString = map.get("progress");
				try {
					progress = Long.parseLong(preString);
				} catch (NumberFormatException e) {
				}
				handler.obtainMessage(8, (int) progress, 0, fileName + getString(R.string.common_download_fail)).sendToTarget();
				// A failed download skips unzip and marking, so this customer stays unsynced.
				nextCustomer();
			}

			public void onCancel(Map<String, String> map) {
				super.onStop(map);
				nextCustomer();
			}

			@Override
			public void onComplete() {
				// 下载完成
				unzipAndImport(path, customer);
			}
		});
	}

	/**
	 * Called from the download listener when the download completes; the run then goes on with the
	 * next customer.
	 */
	private void unzipAndImport(final String path, Customer customer) {

		// 更新进度
		handler.obtainMessage(8, 100, 0, FileNameUtils.getFileName(path, true) + getString(R.string.common_unziping)).sendToTarget();

		// An unzip failure is logged and the customer is not marked synced.
		try {
			ZipUtils.unzip(path, StoragePaths.getUnzipDir());
		} catch (IOException e) {
			e.printStackTrace();
			handler.obtainMessage(8, 0, 0, FileNameUtils.getFileName(path, true) + getString(R.string.common_download_fail)).sendToTarget();
			nextCustomer();
			return;
		}

		handler.obtainMessage(8, 100, 0, getString(R.string.common_deal_customer_data_state, customer.getCname())).sendToTarget();
		PhotoDao photoDao = new PhotoDao(customer.getCid(), false);
		photoDao.markSynced();
		nextCustomer();
	}

	/**
	 * 显示下载状态通知
	 */
	private void showDownloadNotification(String fileName, int percent, int max, int progress) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		Notification notification = new Notification();
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_progress);
		contentView.setTextViewText(R.id.notificationTitle, getString(R.string.common_download_file) + fileName);
		contentView.setTextViewText(R.id.notificationPercent, percent + "%");
		// The percent argument only sets the label; max and progress drive the bar, e.g. 50 of 200
		// fills a quarter.
		contentView.setProgressBar(R.id.notificationProgress, max, progress, false);
		notification.contentView = contentView;
		notification.tickerText = getString(R.string.common_downloading);
		notification.icon = android.R.drawable.stat_sys_download;
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW), 0);
		// notificationId stays 0, the same id cancelNotification removes, so each call replaces
		// the previous notification.
		mNotificationManager.notify(notificationId, notification);
	}

	/**
	 * 取消下载状态通知
	 */
	private void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel(notificationId);
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
