/*
 * Uploads unsent customer photos, drawing files and crash logs whenever the active network becomes
 * Wi-Fi, or for one customer on request. onCreate registers a connectivity receiver; on a switch
 * to a network named "wifi" it starts a worker thread that runs autoUploadAll and then
 * uploadCrash. onStartCommand can instead upload a single customer, by cid, on its own thread, and
 * its cmnet extra lets uploads run off Wi-Fi. autoNUpload walks that customer's rooms and sends
 * each pending file through uploadFile or uploadPhotoWithXml, which post multipart bodies, mark
 * the file on success and record failures. successCount, cmnet, the two failure maps and
 * Global.isUploading are shared by these worker threads.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudappyf.R;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.RoomListActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络监听, 当网络环境转为wifi时, 自动上传资料
 * 
 */
public class NetWorkListenerService extends Service {
	public String TAG = NetWorkListenerService.class.getSimpleName();
	private int MAX_COUNT = 5;
	/**
	 * Reset to 0 on each Wi-Fi switch and before a single-customer upload. Raised once per file
	 * the server accepts; the notification text shows it.
	 */
	private int successCount = 0;
	/**
	 * Every notification uses this one id, so each success replaces the previous notification
	 * instead of stacking.
	 */
	private int NOTIFY_ID = 0;
	/**
	 * Created when the service object is built, on the main thread, so toasts posted through it
	 * show on that thread rather than on an upload thread.
	 */
	Handler handler = new Handler();
	/**
	 * Maps a failed file path to the URL of its first failed attempt. map_count holds the failures
	 * after the first: a file that fails three times maps to 2.
	 */
	Map<String, String> map_uri = new HashMap<String, String>();
	Map<String, Integer> map_count = new HashMap<String, Integer>();
	
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	/**
	 * Type name of the last active network, or "" when there is none. It keeps a second event on
	 * the same network from starting another upload thread.
	 */
	private String netType = "";
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)){
				Log.d(TAG, "网络状态已经改变");
				connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo returns null when no network is active, so the check below
				// covers that case as well as an unavailable network.
				info = connectivityManager.getActiveNetworkInfo();
				if(info != null && info.isAvailable()) {
					String name = info.getTypeName();
					Log.d(TAG, "当前网络名称：" + name);
					// The name is lowercased only for the "wifi" test and compared raw with
					// netType. For example, "WIFI" followed by "WIFI" starts no new thread, but
					// "WIFI" after "MOBILE" does.
					if("wifi".equals(name.toLowerCase(Locale.CHINA)) 
							&& !name.equals(netType)) {
						Log.d(TAG, "进行自动同步");
						// The failure bookkeeping and success count start fresh for each Wi-Fi
						// session.
						map_uri.clear();
						map_count.clear();
						successCount = 0;
						// The receiver runs on the main thread, and network I/O there throws, so
						// the uploads run on a separate thread.
						uploadThread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								autoUploadAll();
								uploadCrash();
								
								Log.i(TAG, "上传线程："+Thread.currentThread().getId()+"结束");
							}
						});
						uploadThread.start();
						
					}else if(!"wifi".equals(name.toLowerCase(Locale.CHINA))) {
						// Leaving Wi-Fi for another network type stops AsyncService.
						Intent in = new Intent(NetWorkListenerService.this, AsyncService.class);
						stopService(in);
					}
					
					// Updated only after the decision above, so the comparison uses the previous
					// network's name.
					netType = name;
				}else {
					Log.d(TAG, "没有可用网络");
					netType = "";
				}
			}
		}
	};
	
	Thread uploadThread ;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only names ending in ".txt" match. Logs renamed to ".txt_ud" after a successful upload no
	 * longer match, so they are not sent again.
	 */
	FileFilter crashFilter = new FileFilter() {
		public boolean accept(File pathname) {
			if(pathname.getAbsolutePath().endsWith(".txt")){
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Synchronized on the service, so two Wi-Fi threads never send crash logs at once. Any
	 * exception ends the pass silently.
	 */
	private synchronized void uploadCrash(){
		//上传crash日志文件
		try{
			File file = FileUtil.getCrashPath();
			File[] crash = file.listFiles(crashFilter);
			if(crash != null && crash.length > 0){
				Log.v(TAG, "上传crash文件");
				for(final File txtFile : crash){
					// Checked before each file. If Wi-Fi drops and cmnet is false, the remaining
					// logs wait for the next pass.
					if(!Util.isWifiConnected(this)&& !cmnet)//wifi connected || 3g
					{
						Log.i(TAG, "WIFI断开了");
						return;
					}
					String log = FileUtil.getFromLocal(txtFile);
					Log.v(TAG, "log文件 ： "+log);
					if(!TextUtils.isEmpty(log)){
						String[] aplit = log.split("\n");
						// Needs at least three lines: the first is sent as ver and the second as
						// sys. A log with one or two lines is neither sent nor deleted.
						if(aplit != null && aplit.length > 2){
							String ver = aplit[0];
							String sys = aplit[1];
							
							// The post is asynchronous, so the loop moves to the next log without
							// waiting for a reply.
							requestWeb(txtFile, ver, sys, log);
						}
					}else
						//该文件无日志，删除文件
						txtFile.delete();
				}
			}
		}catch(Exception ex){
			
		}
	}
	
	/*
	 * 网络请求
	 */
	private void requestWeb(final File file, String ver, String sys, String log){
		
	    AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        YFConfig config = YFConfig.instance();
        final String username = config.get("userName", "");
        // The crash form carries the stored user name, the two header lines, the whole log text
        // and a fixed cb value of "0".
        params.put("u", username);
        params.put("ver", ver);
        params.put("sys", sys);
        params.put("log", log);
        params.put("cb", "0");

        String url = config.getString(Key.KEY_URL_UPLOAD_CRASHES, "");
        client.post(url, params, new StringMessageHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.v(TAG, "log上传完成:"+response);
                // Success is a substring match on the reply. Only then is the log renamed, e.g.
                // /crash/a.txt becomes /crash/a.txt_ud, which takes it out of crashFilter.
                if (response.contains("SUCCESS")) {
            	  final String filename = file.getAbsolutePath().replace("txt", "txt_ud");
            	  file.renameTo(new File(filename));
                }
            }
        });
		
	}
	
	/**
	 * 通知上传信息
	 */
	private void sendNotify(int count)
	{
		NotificationManager manager = MainApp.getInstance()
					.getNotificationManager();
		
		CharSequence title = "建议wifi下上传照片";
		long when = System.currentTimeMillis();
		// The ticker text shows the running success count; auto-cancel clears the notification
		// when it is tapped.
		Notification notification =new Notification(R.drawable.cloudapp,"成功上传"+count+"个照片",when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.contentView=null; 

		StringBuffer sb = new StringBuffer();
		sb.append("成功上传").append(count).append("张照片");
		// Tapping opens TaskActivity. CLEAR_TOP brings back an existing instance instead of
		// stacking a new one.
		Intent notificationIntent = new Intent(this, TaskActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, title, sb.toString(), contentIntent);
		manager.notify(NOTIFY_ID, notification);
	}

    /**
     * 后台自动上传,将所有文件上传服务器
     */
    protected synchronized void autoUploadAll()
    {
    	
    	Log.v(TAG, "自動上傳所有客戶");
    	// The UIUPLOAD_TEMP setting, true by default, is passed to getALLCustomers when the
    	// customer list is built.
    	Boolean bUploadTemp = YFConfig.instance().getBoolean("UIUPLOAD_TEMP", true);
    	// Held true for the whole pass. onStartCommand refuses a single-customer upload while it
    	// is set.
    	Global.isUploading = true;
    	List<Customer> bases = RoomController.getALLCustomers(bUploadTemp);
        if (null != bases && bases.size() > 0) {
            for (Customer c : bases) {
            	autoNUpload(c);
            }
        }else{
			Log.v(TAG, "没有客户，不需上传");
		}
        Global.isUploading = false;
    }
    /**
     * Set from the "cmnet" extra in onStartCommand. While true, every Wi-Fi check in the upload
     * paths is skipped; the single-customer thread sets it back to false when done.
     */
    boolean cmnet = false;
    
    /**
     * 将某一个客户下所有没上传的图片全部上传
     */
    public void autoNUpload(final Customer c){
    	Global.isUploading = true;
    	YFConfig config = YFConfig.instance();
    	
    	// The customer record is uploaded before its files. It is sent again at the end if any
    	// file was pending.
    	RoomController.uploadCustomer(c.getCid(), c.isTemp());
    	if(!c.isTemp()){
    		Global.uploadRoomTag(c.getCid(), c.isTemp());
    	}
    	
    	String appver = Util.getVersionName(this);
        String u = YFConfig.instance().get("userName", "");
        // The display name is Uri-encoded once, while the user name is URL-encoded again for each
        // room.
        String name = android.net.Uri.encode(YFConfig.instance().get("usernm", ""));
        boolean isRoomChange = false;
        
        RoomController controller = new RoomController(c.getCid(), c.isTemp());
        RoomController.Rooms rooms = controller.getRooms();
        // A customer with no rooms returns here, before any file work.
        if (null == rooms.nRooms || rooms.nRooms.size() <= 0) {
            return ;
        }
        for (RoomController.Rooms.NRoom nr : rooms.nRooms) {
        	// Breaks out of the room loop. The check in the file loop only leaves the current
        	// room, and this one then stops the rest.
        	if(!Util.isWifiConnected(this) && !cmnet)//wifi connected || 3g
        	{
        		Log.i(TAG, "WIFI断开了");
        		break;
        	}
            String roomName = nr.room_name;
            try {
                // If encoding fails, roomName stays unencoded and u keeps its earlier value.
                roomName = URLEncoder.encode(roomName, "utf-8");
                u = URLEncoder.encode(YFConfig.instance().get("userName", ""), "utf-8");
            } catch (UnsupportedEncodingException e) {
                System.err.println("roomName URLEncoder Fail  !!");
            }

            if (null != nr.resource && nr.resource.size() > 0) {
                for (RoomController.Rooms.NRoom.NFile nf : nr.resource) {
                	if(!Util.isWifiConnected(this) && !cmnet)//wifi connected || 3g
                	{
                		Log.i(TAG, "WIFI断开了");
                		break;
                	}
                    // Only files still marked PS_UNUPLOAD are sent. Files already sent are
                    // skipped, so a rerun resumes where the last one stopped.
                    if (RoomController.PS_UNUPLOAD.equals(nf.status)) {
                        isRoomChange = true;
                        String s = nf.getPath();
                        String urlUpload = null;
                        
                        if (DrawUtil.isXtdFile(s, false)) // xtd文件
                        {
                        	// The configured template is filled in this order: user, name, cid,
                        	// room id, room name, room type, app version, token.
                        	urlUpload = String.format(
                        			YFConfig.instance().get(Key.KEY_URL_UPLOAD_XTD, ""),
                        			u, name, c.getCid(), nr.room_id,
                        			roomName, nr.room_type, appver,
                        			YFConfig.instance().get("userToken", ""));
                        	uploadFile(urlUpload, s, c, nr.room_id);
                        }
                        else
                        {
                        	// Looks for a companion XML next to the photo by swapping "jpg" for
                        	// "xml", e.g. /p/a.jpg becomes /p/a.xml. If it exists, both files go
                        	// in one request; if not, only the image is sent.
                        	File file = new File(s.replace("jpg", "xml"));
                        	if(file.exists()){
                        		urlUpload = String.format(
                        				config.get(Key.KEY_URL_UPLOAD_IMAGE2, ""),
                        				u, name, c.getCid(), nr.room_id,
                        				roomName, nr.room_type, appver,
                        				YFConfig.instance().get("userToken", ""));
                        		uploadPhotoWithXml(urlUpload, s, c, nr.room_id);
                        	}else{
                        		urlUpload = String.format(
                        				config.get(Key.KEY_URL_UPLOAD_IMAGE, ""),
                        				u, name, c.getCid(), nr.room_id,
                        				roomName, nr.room_type, appver,
                        				YFConfig.instance().get("userToken", ""));
                        		uploadFile(urlUpload, s, c, nr.room_id);
                        	}
                        }
                    }
                }

            }


        }
        
        // Sent again only if at least one file was pending and an allowed network is still up.
        if (isRoomChange && (Util.isWifiConnected(this) || cmnet)) {
            Log.v(TAG, "上傳客戶:"+c.getCid());
            RoomController.uploadCustomer(c.getCid(), c.isTemp());
            if(!c.isTemp()){
            	Global.uploadRoomTag(c.getCid(), c.isTemp());
            }
        }
        
    }
	
    @Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroy; the receiver is live for the service's
		// whole lifetime.
		registerReceiver(mReceiver, mFilter);
		Log.d(TAG, "NetWorkListenerService创建并建立网络监听广播…");
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		Log.d(TAG, "NetWorkListenerService解注册广播…");
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if(intent != null)
    	{
    		String cid = intent.getStringExtra("cid");
    		// Read from every non-null intent, even one without a cid.
    		cmnet =intent.getBooleanExtra("cmnet", false);
    		// A cid is handled only when no upload pass is running; otherwise the request is
    		// ignored.
    		if(cid != null && !Global.isUploading){
    			Log.d(TAG, "上传客户号"+cid);
    			Global.isUploading = true;
    			List<Customer> bases = RoomController.getALLCustomers(false);
    			if(bases != null && bases.size() > 0)
    			{
    				for(final Customer c : bases)
    				{
    					// Only the first customer with a matching cid is uploaded, on its own
    					// thread. The thread clears isUploading and cmnet when it finishes.
    					if(c.getCid().equals(cid))
    					{
    						new Thread(new Runnable(){
								@Override
								public void run() {
									successCount = 0;
									autoNUpload(c);
    								Global.isUploading = false;
    								cmnet = false;
								}
    						}).start();
    						// Returns right after starting the thread. The reset below runs only
    						// when no customer matched.
    						return super.onStartCommand(intent, flags, startId);
    					}
    				}
    			}
    			Global.isUploading = false;
    		}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }

    public void uploadFile(String uploadUrl, String srcPath, Customer c, String rid) {
    	
    	Log.v(TAG, "uploadFile");
    	Log.v(TAG, "开始上传 ->"+srcPath);
    	// Returns without recording a failure, so a skipped file stays pending and is not counted
    	// in map_count.
    	if (!Util.isWifiConnected(this) && !cmnet) {
            return;
        }
    	String end = "\r\n";
    	String twoHyphens = "--";
    	String boundary = "******";
    	try{
    		URL url = new URL(uploadUrl);
    		HttpURLConnection httpURLConnection = (HttpURLConnection) url
    				.openConnection();
    		// Chunked streaming sends the body in 128 KB pieces, so a large file is never held
    		// whole in memory.
    		httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K
    		httpURLConnection.setDoInput(true);
    		httpURLConnection.setDoOutput(true);
    		httpURLConnection.setUseCaches(false);
    		httpURLConnection.setRequestMethod("POST");
    		httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
    		httpURLConnection.setRequestProperty("Charset", "UTF-8");
    		httpURLConnection.setRequestProperty("Content-Type",
    				"multipart/form-data;" + "boundary=" + boundary);
    	
    		// On API levels above 13 the Keep-Alive header set above is replaced by "close".
    		if (Build.VERSION.SDK != null
    				&& Build.VERSION.SDK_INT > 13) {
    			httpURLConnection.setRequestProperty("Connection", "close");
    		}

    		DataOutputStream dos = new DataOutputStream(
    				httpURLConnection.getOutputStream());
    		// The body is one multipart part: a boundary line, a disposition with the file name
    		// after the last "/", a blank line, the raw bytes, then CRLF and the closing
    		// "--******--".
    		dos.writeBytes(twoHyphens + boundary + end);
    		dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\""
    				+ srcPath.substring(srcPath.lastIndexOf("/") + 1)
    				+ "\""
    				+ end);
    		dos.writeBytes(end);

    		FileInputStream fis = new FileInputStream(srcPath);
    		byte[] buffer = new byte[8192]; // 8k
    		int count = 0;
    		while ((count = fis.read(buffer)) != -1) {
    			dos.write(buffer, 0, count);
    		}
    		fis.close();
    		dos.writeBytes(end);
    		dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
    		dos.flush();

    		// Reading the response completes the request. The reply is XML, turned into JSON, and
    		// its mobileapi object holds retcode and interface.
    		InputStream is = httpURLConnection.getInputStream();

    		JSONObject jo = Utils.xml2JSON(FileUtil.getStringFromStream(is)).getJSONObject("mobileapi");
    		if ("SUCCESS".equals(jo.get("retcode"))) {
    			RoomController controller = new RoomController(c.getCid(), c.isTemp());
    			// On success the file is marked PS_FIRST, so later passes skip it, and the
    			// interface number from the reply is stored as the version.
    			controller.setPhotoStatus(srcPath, RoomController.PS_FIRST);
    			controller.updateVersion(String.valueOf(jo.getInt("interface")));// 上传版本号
    			Log.i(TAG, srcPath+"上传成功");
    			successCount++;
    			// Only non-temp customers get the notification and the broadcast, whose action is
    			// RoomListActivity.TAG and whose extras are src, rid and successCount.
    			if(!c.isTemp()){
		            sendNotify(successCount);
		            Intent intent = new Intent(RoomListActivity.TAG);
		            intent.putExtra("src", srcPath);
		            intent.putExtra("rid", rid);
		            intent.putExtra("successCount", successCount);
		            sendBroadcast(intent);
    			}
    		} else {
    			final String inte=jo.getString("interface");
    			// The interface value from the reply is shown in a toast 100 ms later, on the
    			// handler's thread.
    			handler.postDelayed(new Runnable() {
					public void run() {
						Toast.makeText(NetWorkListenerService.this, "登录失败:"+inte.toString(), Toast.LENGTH_LONG).show();
					}
				}, 100);
    			Log.i(TAG,  srcPath+"上传失败");
    			// The first failure stores the URL with count 0; each later failure adds 1.
    			if(map_uri.containsKey(srcPath))
    			{
    				map_count.put(srcPath, map_count.get(srcPath) + 1);
    			}else
    			{
    				map_uri.put(srcPath, uploadUrl);
    				map_count.put(srcPath, 0);
    			}
    		}
    		dos.close();
    		is.close();
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e(TAG,  srcPath+"上传失败:"+e.getLocalizedMessage());
    		if(map_uri.containsKey(srcPath))
			{
				map_count.put(srcPath, map_count.get(srcPath) + 1);
			}else
			{
				map_uri.put(srcPath, uploadUrl);
				map_count.put(srcPath, 0);
			}
    	}
    	
    	
    }
    
    private void uploadPhotoWithXml(String uploadUrl, String srcPath, Customer c, String rid) {
    	Log.v(TAG, "uploadPhotoWithXml");
    	if (!Util.isWifiConnected(this) && !cmnet) {
            return;
        }
    	String end = "\r\n";
    	String twoHyphens = "--";
    	String boundary = "******";
    	try{
    		URL url = new URL(uploadUrl);
    		HttpURLConnection httpURLConnection = (HttpURLConnection) url
    				.openConnection();
    		httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K
    		httpURLConnection.setDoInput(true);
    		httpURLConnection.setDoOutput(true);
    		httpURLConnection.setUseCaches(false);
    		httpURLConnection.setRequestMethod("POST");
    		httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
    		httpURLConnection.setRequestProperty("Charset", "UTF-8");
    		httpURLConnection.setRequestProperty("Content-Type",
    				"multipart/form-data;" + "boundary=" + boundary);
    		
    		if (Build.VERSION.SDK != null
    				&& Build.VERSION.SDK_INT > 13) {
    			httpURLConnection.setRequestProperty("Connection", "close");
    		}
    		
    		StringBuffer sb = new StringBuffer();
    		DataOutputStream dos = new DataOutputStream(
    				httpURLConnection.getOutputStream());
    		sb.append(twoHyphens + boundary + end);
    		// The same file name is used for both parts, with "jpg" swapped for "xml" in the
    		// second.
    		String name = srcPath.substring(srcPath.lastIndexOf("/") + 1);
    		sb.append("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\""
    				+ name + "\""
    						+ end).append("Content-Type: image/jpeg;").append(end)
    						.append(end);
    		// The part headers are encoded with the platform default charset; the file bytes are
    		// copied as they are.
    		dos.write(sb.toString().getBytes());
    		FileInputStream fis = new FileInputStream(srcPath);
    		byte[] buffer = new byte[8192]; // 8k
    		int count = 0;
    		while ((count = fis.read(buffer)) != -1) {
    			dos.write(buffer, 0, count);
    		}
    		fis.close();
    		StringBuffer sb2 = new StringBuffer();
    		sb2.append(end);
    		sb2.append(twoHyphens + boundary + end);
    		// The second part, named xmlfile, carries the companion XML found by the same "jpg" to
    		// "xml" swap used in autoNUpload.
    		sb2.append("Content-Disposition: form-data; name=\"xmlfile\"; filename=\""
    				+ name.replace("jpg", "xml") + "\""
    						+ end).append("Content-Type: text/xml;").append(end)
    						.append(end);
    		dos.write(sb2.toString().getBytes());
    		String path=srcPath.replace("jpg", "xml");
    		fis = new FileInputStream(path);
    		buffer = new byte[8192]; // 8k
    		count = 0;
    		while ((count = fis.read(buffer)) != -1) {
    			dos.write(buffer, 0, count);
    		}
    		fis.close();
    		StringBuffer sb3 = new StringBuffer();
    		sb3.append(end);
    		// The closing boundary follows the XML part only. The image and XML parts are split by
    		// the middle boundary line.
    		sb3.append(twoHyphens + boundary + twoHyphens + end);
    		dos.write(sb3.toString().getBytes());
    		dos.flush();
    		
    		InputStream is = httpURLConnection.getInputStream();
    		
    		JSONObject jo =  Utils.xml2JSON(FileUtil.getStringFromStream(is)).getJSONObject("mobileapi");
    		Log.i(TAG, jo.toString());
    		// Handled like uploadFile: only the photo's status changes to PS_FIRST, and a failure
    		// is recorded under the photo's path.
    		if ("SUCCESS".equals(jo.get("retcode"))) {
    			RoomController controller = new RoomController(c.getCid(), c.isTemp());
    			controller.setPhotoStatus(srcPath, RoomController.PS_FIRST);
    			controller.updateVersion(String.valueOf(jo.getInt("interface")));// 上传版本号
    			Log.i(TAG, srcPath+"上传成功");
    			successCount++;
    			if(!c.isTemp()){
		            sendNotify(successCount);
		            Intent intent = new Intent(RoomListActivity.TAG);
		            intent.putExtra("src", srcPath);
		            intent.putExtra("rid", rid);
		            intent.putExtra("successCount", successCount);
		            sendBroadcast(intent);
    			}
    		} else {
    			final String inte=jo.getString("interface");
    			handler.postDelayed(new Runnable() {
    				public void run() {
    					Toast.makeText(NetWorkListenerService.this, "登录失败:"+inte.toString(), Toast.LENGTH_LONG).show();
    				}
    			}, 100);
    			Log.i(TAG,  srcPath+"上传失败");
    			if(map_uri.containsKey(srcPath))
    			{
    				map_count.put(srcPath, map_count.get(srcPath) + 1);
    			}else
    			{
    				map_uri.put(srcPath, uploadUrl);
    				map_count.put(srcPath, 0);
    			}
    		}
    		dos.close();
    		is.close();
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e(TAG,  srcPath+"上传失败:"+e.getLocalizedMessage());
    		if(map_uri.containsKey(srcPath))
    		{
    			map_count.put(srcPath, map_count.get(srcPath) + 1);
    		}else
    		{
    			map_uri.put(srcPath, uploadUrl);
    			map_count.put(srcPath, 0);
    		}
    	}
    	
    	
    }
}
