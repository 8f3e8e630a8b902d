/*
 * Runs a background sync that fetches the signed-in user's customer list. Then, for each customer
 * in turn, it asks the server for newer resource data, downloads the zip package, unpacks it into
 * the user's room directory, merges the room list and stores the new version. Progress and prompts
 * go out as broadcasts with action SettingActivity.TAG and an "extra" keyword, and replies come
 * back through the receiver registered under this class's own TAG. The shared idIndex and ids
 * drive the loop: each customer's processing ends in next(), which moves on or finishes and stops
 * the service. Global.isAsync gates every stage.
 */
package com.renlalio.cloudappyf.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renlalio.cloudappyf.R;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.SettingActivity;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.HomeImageConfig;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncService extends Service {
	/**
	 * TAG also serves as the broadcast action the confirm receiver listens on, so replies must be
	 * sent with exactly this action.
	 */
	public static final String TAG = AsyncService.class.getName();

	/**
	 * Holds the running download so onDestroy can cancel it; it is replaced each time a new
	 * package starts.
	 */
	DownLoadTask downLoadTask;
	/**
	 * One fixed id, so each progress update replaces the same notification and notifyCancel
	 * removes it.
	 */
	private int NOTIFY_ID = 0;
	/**
	 * Only the first non-Wi-Fi download in a service lifetime waits for a "net" reply; later ones
	 * start at once.
	 */
	private boolean needShowNetConfirm = true;
	/**
	 * Downloaded zips are kept here under their URL file names, which lets a later run spot an
	 * already downloaded package by its length.
	 */
	String zipSavedPath = HomeImageConfig.getSDRoot() + "/temp";

	/**
	 * Position in ids of the customer being synced. It is shared by the HTTP callbacks, the
	 * download task and next(), and reset to 0 when the loop ends.
	 */
	private int idIndex = 0;
	/**
	 * Download parameters held back until the receiver gets "net".
	 */
	private String pendingZipUrl;
	private int pendingSize;
	private int pendingVersion;
	/**
	 * Customer ids in server order, filled in parseCustomer; bases holds the matching Customer
	 * objects at the same indexes.
	 */
	List<String> ids = new ArrayList<String>();
	private String fileName = "allcustomer.json";

	/**
	 * A "continue" reply resumes requestData at the current index, as after the pending-upload
	 * prompt. A "net" reply starts the held-back download.
	 */
	BroadcastReceiver confirm = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String extra = intent.getStringExtra("extra");
			if ("continue".equals(extra)) {
				requestData(ids.get(idIndex));
			} else if ("net".equals(extra)) {
				// 下载网络
				String zipUrl = pendingZipUrl;
				int size = pendingSize;
				int version = pendingVersion;
				// A null URL means nothing is pending or it was already started; nulling it below
				// makes a repeated "net" reply start nothing.
				if (zipUrl == null)
					return;
				pendingZipUrl = null;

				downLoadTask = new DownLoadTask(zipUrl, size, version);
				downLoadTask.execute();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered for the whole service lifetime and unregistered in onDestroy.
		registerReceiver(confirm, new IntentFilter(TAG));
	}

	@Override
	public void onDestroy() {
		// Teardown clears Global.isAsync, so a still-running task stops writing and skips
		// unzipping. It also removes the progress notification and asks the settings screen to
		// dismiss its dialog.
		logMessage("AsyncService onDestroy");
		unregisterReceiver(confirm);
		if (downLoadTask != null)
			downLoadTask.cancel(true);
		Global.isAsync = false;
		notifyCancel();
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sync only begins if a caller set Global.isAsync before starting the service; otherwise
		// only the default handling runs.
		if (Global.isAsync) {
			getCustomerIds();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	List<Customer> bases = null;

	/**
	 * 获取用户的客户列表，以备根据客户同步资源
	 */
	private void getCustomerIds() {
		// Asks the customer endpoint for the user's customer list, authenticated by the stored
		// user name and token; the XML reply is converted to JSON before use.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String userToken = config.get("userToken", "");

		params.put("n", username);
		params.put("auth_token", userToken);
		params.put("fn", "cuslist");
		params.put("from", "yd");

		String urlString = config.getString(Key.KEY_URL_CUSTOMER, "");

		client.get(urlString, params, new StringMessageHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast("客户信息请求失败，请重试");
				stopSelf();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				JSONObject resObj;
				try {
					resObj = Utils.xml2JSON(response);
					if (resObj != null) {
						System.out.println("json response:" + resObj.toString());
						JSONObject root = resObj.getJSONObject("root");

						int retcode = root.getInt("retcode");
						// retcode 3 sends the user to the login screen and stops the service, and
						// retcode 0 caches the root and parses it. Any other retcode, or a null
						// conversion, ends the callback with no further request or stopSelf.
						if (retcode == 3) {// 提示用户重新登陆
							Toast.makeText(AsyncService.this,
									root.getString("retmsg"),
									Toast.LENGTH_SHORT).show();

							Intent intent = new Intent(AsyncService.this,
									LoginActivity.class);
							// NEW_TASK is needed to start an activity from a service context.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							stopSelf();
						} else if (retcode == 0) {

							// 缓存本次请求的信息
							FileUtil.save2Local(root.toString(),
									FileUtil.getCuurentUserCustomerPath(),
									fileName, false);

							parseCustomer(root);

						}
					}
				} catch (Exception e) {
					// A parse failure still calls next(), so idIndex advances past the first
					// customer.
					e.printStackTrace();
					updateStatus("数据解析失败，请重试", 0, 0, idIndex, ids.size());
					next();
				}

			}
		});
	}

	/**
	 * The server sends "custom" as an array when count is above 1 and as a single object when
	 * count is 1; both shapes become the bases list. Count 0 or no "customs" leaves bases null and
	 * ids empty.
	 */
	@SuppressWarnings("deprecation")
	private void parseCustomer(JSONObject root) throws Exception {
		if (root.has("customs")) {
			JSONObject customs = root.getJSONObject("customs");
			if (customs.getInt("count") > 1) {
				JSONArray array = customs.getJSONArray("custom");
				bases = com.alibaba.fastjson.JSONArray.parseArray(
						array.toString(), Customer.class);
			} else if (customs.getInt("count") == 1) {
				JSONObject one = customs.getJSONObject("custom");
				Customer base = com.alibaba.fastjson.JSONObject
						.parseObject(one.toString(), Customer.class);
				bases = new ArrayList<Customer>();
				bases.add(base);
			}
		}

		if (bases != null && bases.size() > 0) {
			for (Customer c : bases) {
				ids.add(c.getCid());
			}
		}

		updateStatus("检查本地照片状态", 0, 0, idIndex, ids.size());

		// 检测是否用户有待上传的图片，优先处理
		String[] rr = checkUnupload(ids);
		if ("true".equals(rr[0])) {
			try {
				Intent intent = new Intent(SettingActivity.TAG);
				intent.putExtra("extra", "confirm");
				// A non-numeric cid throws here and is caught below, leaving the loop paused with
				// an error status.
				intent.putExtra("cid", Integer.parseInt(rr[1]));
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
				updateStatus("本地检查发生错误,请重试", 0, 0, idIndex, ids.size());
			}
		} else {// 请求开始
			updateStatus("开始请求数据", 0, 0, idIndex, ids.size());
			// With ids empty, get(0) throws, and the caller's catch calls next(): idIndex becomes
			// 1, which is not below 0, so the sync finishes at once.
			requestData(ids.get(idIndex));
		}
	}

	/**
	 * Returns the result as a string pair: {"true", id} for the first customer in list order with
	 * unuploaded photos, otherwise {"false", "0"}.
	 */
	private String[] checkUnupload(List<String> ids) {
		RoomController controller;
		for (String id : ids) {
			controller = new RoomController(id, false);
			if (controller.checkUnupload()) {
				return new String[] { "true", id };
			}
		}
		return new String[] { "false", "0" };
	}

	/**
	 * Formats the KEY_URL_ASYNC template with user name, cid and the locally stored version, so
	 * the server can answer LATEST_VERSION. When isAsync is cleared, nothing is sent and next() is
	 * not called, so the loop halts.
	 */
	private void requestData(final String cid) {
		if (Global.isAsync) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setSO_Timeout(60);

			YFConfig config = YFConfig.instance();
			String username = config.getString("userName", "");

			RoomController controller = new RoomController(cid, false);
			String ver = controller.getVersion();

			logMessage("cid:" + cid + " -> ver:" + ver);

			String url = String.format(
					config.getString(Key.KEY_URL_ASYNC, ""), username, cid, ver);

			client.get(url, new StringMessageHandler() {

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					logMessage("response : " + response);
					JSONObject jo = Utils.xml2JSON(response);
					// An unparseable reply skips this customer.
					if (jo == null) {
						next();
						return;
					}
					logMessage("json response : " + jo.toString());
					parseAndUnzip(jo);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if (error != null)
						logMessage("错误信息e:" + error.getLocalizedMessage());
					if (content != null)
						logMessage("错误信息c：" + content);
					next();
				}
			});
		}

	}

	/**
	 * Readable size of the current package, sent with every status broadcast; it keeps the
	 * previous customer's value until replaced.
	 */
	String zipSize = "0B";

	/**
	 * 解析请求结果，下载数据包并解压到指定目录
	 */
	private void parseAndUnzip(JSONObject jo) {
		try {
			if (jo.has("mobileapi")) {
				JSONObject mobi = jo.getJSONObject("mobileapi");
				if ("SUCCESS".equals(mobi.getString("retcode"))) {
					JSONObject res = mobi.getJSONObject("resource");
					final int size = res.getInt("size");
					final String zipUrl = res.getString("content");
					int version = mobi.getInt("version");// 最新版本号
					zipSize = getZipSize(size);
					updateStatus(
							"开始下载" + bases.get(idIndex).getCname() + "的数据包", 0, 0,
							idIndex, ids.size());
					// The file name is the text after the last '/', e.g. "a/b/123.zip" gives
					// "123.zip".
					String zipFileName = zipUrl.substring(
							zipUrl.lastIndexOf("/") + 1, zipUrl.length());

					File zipFile = new File(zipSavedPath, zipFileName);
					logMessage("客户 " + ids.get(idIndex) + " 的要下载的包大小是 " + size);
					logMessage("客户 " + ids.get(idIndex) + " 的本地包大小是 "
							+ zipFile.length());

					// 已经下载了客户资源
					if (zipFile.exists() && Math.abs(zipFile.length() - size) < 10) {
						updateStatus("已下载完成。下载下一个客户", 100, 100, idIndex,
								ids.size());

						RoomController controller = new RoomController(
								ids.get(idIndex), false);

						// unzip and handle
						zipFileName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1,
								 zipUrl.length());
						StringBuffer sb = new StringBuffer();
						sb.append(zipSavedPath).append("/").append(zipFileName);
						String zipFilePath = sb.toString();
						File zip = new File(zipFilePath);
						unZipFiles(zip, FileUtil.getCuurentUserRoomPath()
								+ "/");

						String cid = ids.get(idIndex);
						logMessage("处理" + cid + " 的房间数据和照片状态");
						handleRoomData(cid);
						handlePhotoStatus(cid);
						// The version is stored only after unzip and merge succeed; an exception
						// before this goes to the catch below and keeps the old version.
						controller.updateVersion(String.valueOf(version));
						next();
					} else {// 发起下载

						if (Global.isAsync) {
							// wifi已连接
							if (Util.isWifiConnected(this)) {
								// On Wi-Fi the download starts at once; the task's onPostExecute
								// calls next(), so this branch does not advance the loop itself.
								downLoadTask = new DownLoadTask(zipUrl, size,
										version);
								downLoadTask.execute();
							} else {// 非wifi网络，首次需要用户确认
								// The first non-Wi-Fi download is parked in the pending fields and
								// announced with "net"; the loop waits for the receiver.
								if (needShowNetConfirm) {
									this.needShowNetConfirm = false;
									pendingZipUrl = zipUrl;
									pendingSize = size;
									pendingVersion = version;
									Intent intent = new Intent(SettingActivity.TAG);
									intent.putExtra("extra", "net");
									intent.putExtra("zipUrl", zipUrl);
									intent.putExtra("size", size);
									intent.putExtra("version", version);
									sendBroadcast(intent);
								} else {
									downLoadTask = new DownLoadTask(zipUrl,
											size, version);
									downLoadTask.execute();
								}
							}
						} else {
							stopSelf();// 关闭服务
						}
					}

				} else {
					// Status text is shown only for these two interface values; any other
					// non-SUCCESS reply just moves on.
					if ("NOT_FOUND_RESOURCES".equals(mobi.getString("interface"))) {
						updateStatus(
								"客户号" + ids.get(idIndex) + " 没有上传资源，跳到下一个客户",
								0, 0, idIndex, ids.size());
					} else if ("LATEST_VERSION".equals(mobi
							.getString("interface"))) {
						updateStatus(
								"客户号" + ids.get(idIndex) + "数据已经是最新", 0, 0,
								idIndex, ids.size());
					}
					next();
				}
			} else {
				// A reply without "mobileapi" downloads nothing and moves on to the next customer.
				next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateStatus("发生错误", 0, 0, idIndex, ids.size());
			next();
		}
	}

	/**
	 * Each customer's processing must end in exactly one call here; a missing call stalls the loop
	 * and an extra one skips a customer.
	 */
	private void next() {
		idIndex++;
		if (idIndex < ids.size()) {
			logMessage("id索引为： " + idIndex);
			StringBuffer sb = new StringBuffer("请求客户:");
			// bases and ids are read at the same idIndex, relying on both being filled in the same
			// order.
			sb.append(bases.get(idIndex).getCname()).append("(")
					.append(ids.get(idIndex)).append(")");
			updateStatus(sb.toString(), 0, 0, idIndex, ids.size());
			requestData(ids.get(idIndex));
		} else {
			showToast("数据同步完成");
			updateStatus("数据同步完成", 100, 100, idIndex, ids.size());
			logMessage("我不相信这么快就同步完了！");
			
			Intent intent = new Intent(SettingActivity.TAG);
			intent.putExtra("extra", "finish");
			sendBroadcast(intent);
			
			// 同步完成，需要重新置为0状态，支持多客户资源同步
			idIndex = 0;
			Global.isAsync = false;
			stopSelf();
		}
	}

	public void handlePhotoStatus(String cid) {

	}

	/**
	 * 合并房间和房间内文件数据，删除标记为已删除的文件
	 */
	private void handleRoomData(String cid) {
		// 读取解压后的房间列表数据
		StringBuffer sb = new StringBuffer(
				FileUtil.getCuurentUserRoomPath());
		sb.append("/").append(cid).append("/").append(cid)
				.append(".list.xml");
		String xmlStr = FileUtil.getFromLocal(sb.toString());
		RoomController.Rooms rs = RoomController.getRoomList(cid, xmlStr);

		// 每个房间下，删除标记为2的图片
		if (rs.nRooms != null && rs.nRooms.size() > 0) {
			for (RoomController.Rooms.NRoom nr : rs.nRooms) {
				if (nr.resource != null && nr.resource.size() > 0) {
					String dir = new StringBuffer(
							FileUtil.getCuurentUserRoomPath()).append("/")
							.append(cid).append("/").append(nr.room_id)
							.append("/").toString();
					// Files to drop are collected and removed after the loop, because removing
					// inside the for-each would throw ConcurrentModificationException.
					List<RoomController.Rooms.NRoom.NFile> toDelFiles = new ArrayList<RoomController.Rooms.NRoom.NFile>();

					for (RoomController.Rooms.NRoom.NFile nf : nr.resource) {
						if ("2".equals(nf.status)) {
							toDelFiles.add(nf);
						} else {
							// 拼凑下载下来的图片地址
							if (!nf.getPath().contains("/")) {
								nf.setPath(dir + nf.getPath());
							}
						}
					}

					if (toDelFiles.size() > 0)
						nr.resource.removeAll(toDelFiles);
				}

			}
		}

		// merge
		RoomController controller = new RoomController(cid, false);
		controller.merge(rs);

	}

	/**
	 * 解压zip到指定的路径
	 * 
	 * @param zipFile
	 *            ZIP文件
	 * @param descDir
	 *            要解压缩路径
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	private void unZipFiles(File zipFile, String descDir) throws IOException {
		File pathFile = new File(descDir);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		// The trailing separator keeps a sibling such as "/rooms2" from passing the prefix check
		// for "/rooms".
		String basePath = pathFile.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String zipEntryName = entry.getName();

			logMessage("descDir :" + descDir);
			logMessage("zipEntryName :" + zipEntryName);
			// The regex replaces every '*' in the joined path with '/'.
			String outPath = (descDir + zipEntryName).replaceAll("\\*", "/");

			logMessage("outPath :" + outPath);

			// 解压路径必须位于目标目录之内
			if (!new File(outPath).getCanonicalPath().startsWith(basePath)) {
				// The archive is closed before throwing so the ZipFile handle is not left open.
				zip.close();
				throw new IOException("Entry is outside of the target dir: "
						+ zipEntryName);
			}
			InputStream in = zip.getInputStream(entry);

			// 判断路径是否存在,不存在则创建文件路径
			File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
			if (!file.exists()) {
				file.mkdirs();
			}
			// 判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
			if (new File(outPath).isDirectory()) {
				continue;
			}

			System.out.println(outPath);
			OutputStream out = new FileOutputStream(outPath);
			byte[] buf1 = new byte[1024];
			int len;
			while ((len = in.read(buf1)) > 0) {
				out.write(buf1, 0, len);
			}
			out.flush();
			out.close();
			in.close();
		}
		zip.close();
		System.out.println("******************解压完毕********************");
	}

	/**
	 * Streams the package to zipFilePath on a background thread and reports progress through a
	 * reused map. While isAsync stays set, it also unzips, merges and stores the version in the
	 * background. onPostExecute always calls next() on the main thread, so success and failure
	 * both advance the loop.
	 */
	class DownLoadTask extends AsyncTask<Integer, Map<String, Integer>, Void> {
		byte[] buffer = new byte[10240];
		int bufferLength = 0;

		int size;
		String zipUrl;
		int version;
		String zipFileName;
		String zipFilePath;

		/**
		 * The same map instance is passed to every publishProgress call.
		 */
		Map<String, Integer> progressMap;

		public DownLoadTask(String zipUrl, int size, int version) {
			super();
			this.size = size;
			this.zipUrl = zipUrl;
			this.version = version;
			this.zipFileName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1,
					zipUrl.length());
			StringBuffer sb = new StringBuffer();
			sb.append(zipSavedPath).append("/").append(zipFileName);
			zipFilePath = sb.toString();
			progressMap = new HashMap<String, Integer>();
		}

		@Override
		protected Void doInBackground(Integer... params) {

			try {
				URL url = new URL(zipUrl);
				// open the connection
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);

				conn.connect();

				InputStream inputStream = conn.getInputStream();
				File savedPath = new File(zipSavedPath);
				if (!savedPath.exists())
					savedPath.mkdirs();
				FileOutputStream fileOutput = new FileOutputStream(zipFilePath);

				int downloadedsizes = 0;

				while ((bufferLength = inputStream.read(buffer)) > 0) {
					// If isAsync is cleared mid-download, reading continues but the bytes are
					// discarded, and the unzip step below is skipped.
					if (Global.isAsync) {// 同步中可以取消同步
						fileOutput.write(buffer, 0, bufferLength);
						// add up the size so we know how much is downloaded
						downloadedsizes += bufferLength;
						// report the progress
						progressMap.put("ds", downloadedsizes);
						progressMap.put("ts", size);
						// Percent uses integer division by size/100, e.g. size 250000 gives steps
						// of 2500, so 125000 bytes shows 50.
						progressMap.put("ps", downloadedsizes / (size / 100));
						publishProgress(progressMap);
					}

				}
				// close the output stream when complete
				fileOutput.flush();
				fileOutput.close();
				inputStream.close();

				if (Global.isAsync) {
					logMessage("下载完成");
					updateStatus("解压中……", 100, 100, idIndex, ids.size());

					// unzip and handle
					File zip = new File(zipFilePath);
					unZipFiles(zip, FileUtil.getCuurentUserRoomPath()
							+ "/");

					String cid = ids.get(idIndex);
					logMessage("处理" + cid + " 的房间数据和照片状态");
					updateStatus("处理" + cid + " 的房间数据和照片状态", 100, 100,
							idIndex, ids.size());
					handleRoomData(cid);
					handlePhotoStatus(cid);

					RoomController controller = new RoomController(cid,
							false);
					controller.updateVersion(String.valueOf(version));

				}

			} catch (Exception e) {
				e.printStackTrace();
				updateStatus("发生错误", 0, 0, idIndex, ids.size());
				// onPostExecute moves on to the next customer
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Map<String, Integer>... maps) {
			// Progress reaches the notification and status only while syncing; otherwise the
			// notification is removed.
			if (Global.isAsync) {
				Map<String, Integer> map = maps[0];
				int downSize = map.get("ds");
				int totalSize = map.get("ts");
				int ps = map.get("ps");
				notifyProgress(zipFileName, ps, totalSize, downSize);

				StringBuffer sb = new StringBuffer("下载");
				sb.append("(").append(bases.get(idIndex).getCname())
						.append(") ").append(zipFileName);
				updateStatus(sb.toString(), totalSize, downSize, idIndex,
						ids.size());
				// The "download done" status appears only when the computed percent is exactly
				// 100.
				if (ps == 100) {

					updateStatus(zipFileName + " 下载完成", 100, 100, idIndex,
							ids.size());
				}

			} else {
				notifyCancel();
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			next();

		}

	}

	/**
	 * 通知栏
	 * 
	 * @param filename
	 * @param progress
	 */
	private void notifyProgress(String filename, int progress, int ts, int ds) {
		NotificationManager notiManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 指定一个带有进度条的Notification
		Notification note = new Notification();
		note.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动cancel

		// 重要的在这里，指定Notification的View。
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_progress);
		contentView.setTextViewText(R.id.notificationTitle, "下载文件 " + filename);
		contentView.setTextViewText(R.id.notificationPercent, progress + "%");

		// 这里设置进度条，用 最大值 和 当前值 ，最后一个false用以区别 是否是不确定的进度条
		contentView.setProgressBar(R.id.notificationProgress, ts, ds, false);
		note.contentView = contentView;

		note.tickerText = "正在下载";
		note.icon = android.R.drawable.stat_sys_download;
		PendingIntent p = PendingIntent.getActivity(this, 0, new Intent(
				Intent.ACTION_VIEW), 0);
		note.contentIntent = p;

		notiManage.notify(NOTIFY_ID, note);
	}

	private void dismissDialog() {
		Intent intent = new Intent(SettingActivity.TAG);
		intent.putExtra("extra", "dismiss");
		sendBroadcast(intent);
	}

	/**
	 * Prefixes the status with the 1-based customer position, e.g. index 0 of 3 gives "(1/3) ...".
	 * It then broadcasts "show" with total, progress and the current zipSize.
	 */
	private void updateStatus(String status, int total, int progress,
			int indexCus, int totalCus) {
		StringBuffer sb = new StringBuffer();
		sb.append("(").append(indexCus + 1).append("/").append(totalCus)
				.append(") ").append(status);
		Intent intent = new Intent(SettingActivity.TAG);
		intent.putExtra("extra", "show");
		intent.putExtra("status", sb.toString());
		intent.putExtra("total", total);
		intent.putExtra("progress", progress);
		intent.putExtra("zipSize", zipSize);
		sendBroadcast(intent);
	}

	private void notifyCancel() {
		NotificationManager notiManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notiManage.cancel(NOTIFY_ID);
	}

	private void logMessage(String message) {
		Log.d(TAG, message);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Formats a byte count with two decimals: above 1024 in K, above 1048576 in M. For example,
	 * 1536 gives "1.50K", while exactly 1024 stays "1024B".
	 */
	public static String getZipSize(int total) {
		DecimalFormat df = new DecimalFormat("0.00");
		String s;
		if (total == 0) {
			s = "0B";
		} else if (total > 1024) {
			if (total > 1024 * 1024) {
				float i = total / (float) (1024 * 1024);
				s = String.valueOf(df.format(i)) + "M";
			} else {
				float i = total / 1024f;
				s = String.valueOf(df.format(i)) + "K";
			}
		} else {
			s = String.valueOf(total) + "B";
		}
		return s;
	}
}
