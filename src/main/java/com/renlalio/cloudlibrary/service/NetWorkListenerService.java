/*
 * Uploads customers' room photos, plan files and small text files to configured server URLs from a
 * background Android service, either for one customer on request or for every customer when
 * connectivity changes. Both entry points set the static isUploading flag, do the work on a new
 * thread and end with resetState, so neither starts while the flag is set. uploadCustomerPhotos
 * walks each room's resources and picks uploadPhoto or uploadPhotoWithXml for each file. Those
 * methods post a multipart request, mark the photo as uploaded, raise successCount and refresh a
 * notification and a broadcast. Failed transfers go through retryUpload or retryUploadWithXml,
 * which share the per-path retry maps and call the upload methods again. Each room, each resource
 * and each request re-checks that Wi-Fi is up or that mobile upload is allowed.
 */
package com.renlalio.cloudlibrary.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.activity.HomepageActivity;
import com.renlalio.cloudlibrary.businessutil.AccountUtil;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.businessutil.UploadQueue;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.PushActions;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.HouseBean;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.entity.RoomResourceBean;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.EncodeUtil;
import com.renlalio.common.utils.FileNameUtils;
import com.renlalio.common.utils.LogUtil;
import com.renlalio.common.utils.NetworkUtil;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.JsonUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络改变Service 和 拍照 改成同一逻辑
 *
 */
public class NetWorkListenerService extends Service {

    /**
     * When true, uploads go ahead without Wi-Fi. Only the start intent sets it and resetState
     * clears it. canUpload and the inline network checks in the upload loops and upload methods
     * read it.
     */
    private boolean useMobileUpload = false;
    //启动Activity的类名
    private String sourceActivity = "";

    private final String tag = NetWorkListenerService.class.getSimpleName();
    /**
     * Retries allowed per path after the first failure. The count runs 0, 1, 2 on retries, so a
     * path gets at most four attempts before the retry methods give up.
     */
    private int maxRetryCount = 3;
    private int successCount = 0;//成功上传的数量
    /**
     * Set from the start intent, or per customer from PhotoDao counts in uploadAllCustomers. The
     * notification and the final toast use it as the expected total.
     */
    private int uploadTotal = 0;//总共需要上传的数量
    /**
     * Stays 0, so each notify call replaces the same notification instead of adding a new one.
     */
    private int notificationId = 0;
    /**
     * Maps a photo path to the URL its first failed attempt used, and retries reuse that URL.
     * resetState clears it, and so does the start of a connectivity-triggered run.
     */
    private Map<String, String> retryUrls = Collections.synchronizedMap(new HashMap<>());
    /**
     * Failure count per photo path, shared by retryUpload and retryUploadWithXml, so both read and
     * bump the same entry for a path.
     */
    private Map<String, Integer> retryCounts = Collections.synchronizedMap(new HashMap<>());
    /**
     * Bound to the Looper of the thread that builds the service. The upload threads have no Looper
     * of their own, so they post their Toasts through this handler.
     */
    private Handler handler = new Handler();
    /**
     * Static guard checked by onStartCommand and the connectivity receiver. While it is set, no
     * second run starts. resetState clears it.
     */
    public static boolean isUploading = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only started. The connectivity receiver
        // lives as long as the service does.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // While the service exists, every CONNECTIVITY_ACTION broadcast reaches
        // connectivityReceiver, and each one can start a pass over all customers.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. A run already going on a worker thread keeps
        // running.
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * The intent carries the customer, the mobile upload permission, the expected total and the
     * calling activity. When isUploading is already set, the request is dropped and these fields
     * keep the values the running thread reads.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent or a customer extra, nothing starts.
        if (intent != null) {
            final Customer customer = (Customer) intent.getSerializableExtra("customer");

            if (customer != null) {
                if (isUploading) {
                    //已有上传在进行，本次请求不启动上传
                } else {
                    // Set on the calling thread before the worker starts, so a connectivity
                    // broadcast arriving in between sees the flag and does not start its own run.
                    isUploading = true;
                    useMobileUpload = intent.getBooleanExtra("useMobileUpload", false);
                    // A missing extra gives 0. That skips the first notification below, and later
                    // notifications then show 0 as the total.
                    uploadTotal = intent.getIntExtra("uploadTotal", 0);
                    sourceActivity = intent.getStringExtra("sourceActivity");
                    successCount = 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the count as 0 of uploadTotal. uploadPhoto and
                            // uploadPhotoWithXml then update it after each success.
                            if (uploadTotal > 0) {
                                showUploadNotification(0);//刚开启上传显示
                            }
                            // false selects non-silent mode, which shows Toasts on failure and at
                            // the end and sends the finish broadcast.
                            uploadCustomerPhotos(customer, false);
                            // Runs after uploadCustomerPhotos returns, early returns included, so
                            // an interrupted or failed run still clears the flag and the counters.
                            resetState();
                        }
                    }).start();
                }
            }
        }

        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns every run-scoped field to its idle value. Both worker threads call it as their last
     * step, so the next start intent or connectivity broadcast can begin a fresh run.
     */
    private void resetState() {
        isUploading = false;
        useMobileUpload = false;

        retryUrls.clear();
        retryCounts.clear();
        successCount = 0;
        uploadTotal = 0;
        sourceActivity = "";
    }

    /**
     * 上传本地的文本文件
     */
    private synchronized void uploadTextFiles() {
        // listFiles applies isSmallTextFile to each entry of the text file directory.
        File[] files = StoragePaths.getTextFileDir().listFiles(NetWorkListenerService::isSmallTextFile);
        UploadQueue uploadQueue = new UploadQueue(files);
        // The queue is given canUpload as its condition, which is the same Wi-Fi-or-mobile rule
        // the photo loops use.
        uploadQueue.setUploadCondition(this::canUpload);
        uploadQueue.start();
    }

    private static boolean isSmallTextFile(File f) {
        // Keeps only names ending in .txt that are under 4096 bytes. For example, a 4095-byte file
        // passes and a 4096-byte file does not.
        return f.getName().endsWith(".txt") && f.length() < 4096;
    }

    /**
     * 判定当前是否可以上传
     */
    private boolean canUpload() {
        // Reads useMobileUpload on each call, so later changes to the field are seen.
        return BusinessUtils.isWifiConnected(NetWorkListenerService.this) || useMobileUpload;
    }

    /**
     * Callers pass 0 at the start and the running count after each success. The total always comes
     * from the uploadTotal field. Tapping the notification opens HomepageActivity.
     */
    private void showUploadNotification(int successCount) {
        Intent homepageIntent = new Intent(this, HomepageActivity.class);
        homepageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// Flag 如果点击通知不是应用打开的状态跳转
        // The same request code, Intent and flags are used on every call.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, homepageIntent, 0);
        Notification n = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.cloudapp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.common_upload_photo_success, successCount, uploadTotal))
                .setContentIntent(pIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .build();
        n.flags = Notification.FLAG_AUTO_CANCEL;//主要用于点击后消除通知图标，对滑动消除权限无效
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, n);
    }

    /**
     * 循环上传所有的客户
     */
    private synchronized void uploadAllCustomers() {
        // Each customer is loaded through CustomerDao.
        List<Customer> customerList = CustomerDao.getCustomers(CustomerDao.queryAll());
        if (customerList.size() > 0) {
            for (Customer customer : customerList) {
                // Checked before each customer. Losing Wi-Fi without mobile permission ends the
                // whole pass, not just this customer.
                if (!BusinessUtils.isWifiConnected(this) && !useMobileUpload) {
                    LogUtil.info(tag, "WIFI断开了");
                    return;
                }
                // Temporary customers are left out of this pass entirely.
                if (customer.isTemp()) continue;
                int[] count = new PhotoDao(customer.getCid(), customer.isTemp()).getUploadCounts();
                // The amount still to send is the first count minus the second. For example,
                // counts of 10 and 4 give an uploadTotal of 6, and a result of 0 or less skips the
                // customer.
                uploadTotal = count[0] - count[1];
                // Counters are reset for each customer, so the notification restarts from 0 each
                // time.
                successCount = 0;

                if (uploadTotal > 0) {//总共需要上传图片的数量
                    if (!customer.isTemp()) {
                        showUploadNotification(0);
                    }
                    // true selects silent mode: no Toasts and no finish broadcast. The upload
                    // methods still post per-photo notifications and broadcasts for non-temporary
                    // customers.
                    uploadCustomerPhotos(customer, true);
                }
            }
        } else {
            LogUtil.debug(tag, "没有客户，不需上传");
        }
    }

    /**
     * 上传客户的所有图片
     *
     * @param customer    客户数据
     * @param silentModel 静默上传标识
     */
    private void uploadCustomerPhotos(final Customer customer, final boolean silentModel) {
        String deviceId = DeviceInfo.getDeviceId(this);
        String userName = PreferenceManager.getInstance().getString("userName", "");
        // usernm is encoded once here. userName is encoded again for each room below.
        String usernm = android.net.Uri.encode(PreferenceManager.getInstance().getString("usernm", ""));
        PhotoDao photoDao = new PhotoDao(customer.getCid(), customer.isTemp());
        HouseBean housebean = photoDao.getHouse();
        // With no rooms, nothing is sent, and there is no finish Toast, broadcast or push either.
        if (housebean.roomList == null || housebean.roomList.size() <= 0) {
            return;
        }
        // Format strings filled by String.format below. All three endpoints get the same eight
        // arguments in the same order: userName, usernm, cid, room id, encoded room name, room
        // type, device id, token.
        String xmlUrl = PreferenceManager.getInstance().getConfigValue(AppConstants.KEY_XML_UPLOAD_URL, "");
        String downUrl = PreferenceManager.getInstance().getConfigValue(AppConstants.KEY_PHOTO_UPLOAD_URL, "");
        String userToken = PreferenceManager.getInstance().getString("userToken", "");
        // Becomes true once any resource returns a non-negative result, and gates the push at the
        // end.
        boolean hasUploadFileFlag = false;
        for (RoomBean roombean : housebean.roomList) {
            // Checked for each room and again for each resource. When the network is lost, the
            // method returns without the finish Toast, broadcast or push, and non-silent mode
            // shows a network Toast.
            if (!BusinessUtils.isWifiConnected(this) && !useMobileUpload) {
                LogUtil.debug(tag, "WIFI断开了");
                if (!silentModel)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NetWorkListenerService.this, getString(R.string.common_network_not_available), Toast.LENGTH_LONG).show();
                        }
                    });
                return;
            }
            String roomname = roombean.room_name;
            try {
                // userName is encoded from the stored preference value on every room, so it is
                // encoded exactly once.
                roomname = URLEncoder.encode(roomname, "utf-8");
                userName = URLEncoder.encode(PreferenceManager.getInstance().getString("userName", ""), "utf-8");
            } catch (UnsupportedEncodingException e1) {
                // If encoding fails, roomname stays unencoded and userName keeps its earlier
                // value.
                System.err.println("roomName URLEncoder Fail  !!");
            }
            // Rooms without resources are skipped.
            if (roombean.resource == null || roombean.resource.size() <= 0) {
                continue;
            }
            for (RoomResourceBean resourcebean : roombean.resource) {
                if (!BusinessUtils.isWifiConnected(this) && !useMobileUpload) {
                    LogUtil.debug(tag, "WIFI断开了");
                    if (!silentModel)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(NetWorkListenerService.this, getString(R.string.common_network_not_available), Toast.LENGTH_LONG).show();
                            }
                        });
                    return;
                }
                // Only resources with status "3" are sent. A success sets the status to "0", so a
                // later pass does not pick the photo again.
                if ("3".equals(resourcebean.getStatus())) {
                    String path = resourcebean.getPath();
                    // Stays 0 when the local file is missing or is 16 bytes or shorter, so such a
                    // resource counts as non-negative below and is passed over.
                    int response = 0;//上传结果
                    File file = new File(StoragePaths.getLocalPath(path, customer.getCid(), customer.isTemp()));
                    if (file.exists() && file.length() > 16) {
                        // Plan files go to the plan URL, which comes from getString rather than
                        // getConfigValue like the other two.
                        boolean isPlan = DrawUtil.isXtdFile(path, false);
                        if (isPlan) {
                            //首先判断是平面图，平面图不含图片数据
                            String pathUrl = PreferenceManager.getInstance().getString(AppConstants.KEY_PLAN_UPLOAD_URL, "");
                            String fileRoomUrl = String.format(pathUrl, userName, usernm, customer
                                    .getCid(), roombean.room_id, roomname, roombean.room_type, deviceId, userToken);
                            response = uploadPhoto(fileRoomUrl, path, customer, roombean.room_id);
                        } else {
                            // replace changes every "jpg" in the path, so rooms/a.jpg becomes
                            // rooms/a.xml. The companion file is used only if it exists and is
                            // longer than 16 bytes.
                            String xmlPath = path.replace("jpg", "xml");
                            File xmlPhotoFile = new File(StoragePaths.getLocalPath(xmlPath, customer.getCid(), customer.isTemp()));
                            //需要判断该图片是否有xml信息，如果有，上传时要用新接口
                            if (xmlPhotoFile.exists() && xmlPhotoFile.length() > 16) {
                                String amtFileUrl = String.format(xmlUrl, userName, usernm, customer.getCid(), roombean.room_id, roomname,
                                        roombean.room_type, deviceId, userToken);
                                response = uploadPhotoWithXml(amtFileUrl, path, customer, roombean.room_id);
                            } else {
                                String fileRoomUrl = String.format(downUrl, userName, usernm, customer.getCid(), roombean.room_id, roomname,
                                        roombean.room_type, deviceId, userToken);
                                response = uploadPhoto(fileRoomUrl, path, customer, roombean.room_id);
                            }
                        }

                    }

                    // 0 covers success, INVALID_CLIENT, exhausted retries and caught errors. The
                    // negative codes are -1 for no usable network and -2 for INVALID_TOKEN.
                    if (response >= 0) {
                        hasUploadFileFlag = true;
                    } else {
                        if (!silentModel) {
                            if (response == -2) {
                                AccountUtil.handleInvalidToken(this);
                            } else if (response == -1) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(NetWorkListenerService.this, getString(R.string.common_network_not_available), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                        // Any negative result ends the work for this customer: later resources are
                        // not tried, and no finish Toast, broadcast or push follows. In silent
                        // mode it returns without any message.
                        return;
                    }
                }
            }
        }
        if (!silentModel) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the handler's thread and reads the counters at that point. If
                    // every expected photo succeeded, it shows the finish Toast. Otherwise it
                    // shows successes and the rest; for example, 7 of 10 shows 7 and 3.
                    if (successCount == uploadTotal) {
                        Toast.makeText(NetWorkListenerService.this, getString(R.string.common_upload_finish), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(NetWorkListenerService.this, getString(R.string.common_upload_finish_tip, successCount, uploadTotal - successCount),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            //上传完成之后发送广播，通知刷新数据
            Intent intent = new Intent("broadcast_onekeyupload");
            // Tells listeners the run is over and passes back the sourceActivity from the start
            // intent.
            intent.putExtra("isPhotoUploadFinish", true);
            intent.putExtra("sourceActivity", sourceActivity);
            BusinessUtils.sendBroadcast(NetWorkListenerService.this, intent);
        }
        // Pushes only when at least one resource returned a non-negative result and the network
        // rule still holds. The upload-result push is skipped for temporary customers.
        if (hasUploadFileFlag && (BusinessUtils.isWifiConnected(this) || useMobileUpload)) {
            PushActions.pushCustomer(customer);
            if (!customer.isTemp()) {
                PushActions.pushUploadResult(customer.getCid(), customer.isTemp());
            }
        }
    }

    /**
     * 上传
     */
    public int uploadPhoto(String url, String fileName, final Customer customer, final String roomId) {
        // Returns -1 without sending when there is no Wi-Fi and mobile upload is not allowed.
        // uploadCustomerPhotos turns -1 into a network Toast in non-silent mode.
        if (!BusinessUtils.isWifiConnected(this) && !useMobileUpload) {
            LogUtil.debug(tag, "没有wifi上传：" + fileName + "当前上传线程ID：" + Thread.currentThread().getId());
            return -1;
        }
        // Stays 0 after success, INVALID_CLIENT, a caught error or exhausted retries. Otherwise it
        // takes whatever the retry chain returns; -2 is returned directly.
        int response = 0;
        // The same string goes into the Content-Type header and into each part delimiter in the
        // body, so the two must match.
        String BOUNDARY = "******"; // 分隔符
        String CHARSET = "UTF-8";
        String photoPath = fileName;
        DataOutputStream outStream = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Streams the body in 128 KiB chunks instead of buffering the whole file to work out a
            // length.
            conn.setChunkedStreamingMode(128 * 1024);
            conn.setReadTimeout(60 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
            // setRequestProperty replaces the earlier Connection value, so the request goes out
            // with close.
            conn.setRequestProperty("Connection", "close");

            outStream = new DataOutputStream(conn.getOutputStream());

            // Sends a single part named uploadedfile, whose filename is the text after the last
            // slash; for example, rooms/a.jpg is sent as a.jpg. The part carries no Content-Type
            // line.
            outStream.writeBytes("--" + BOUNDARY + "\r\n");
            outStream.writeBytes(
                    "Content-Disposition: form-data; name=\"uploadedfile\"; " + "filename=\""
                            + photoPath.substring(photoPath.lastIndexOf("/") + 1)
                            + "\"" + "\r\n");
            // The empty line ends the part headers, and the file bytes follow straight after it.
            outStream.writeBytes("\r\n");
            String localPicPath = StoragePaths.getLocalPath(photoPath, customer.getCid(), customer
                    .isTemp());
            LogUtil.debug(tag, "uploadFile开始上传 ->客户名：" + customer.getCname() + "," + localPicPath);
            FileInputStream fStream = new FileInputStream(localPicPath);
            byte[] buffer = new byte[1024 * 8];
            int len = -1;
            while ((len = fStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            fStream.close();

            // The CRLF ends the file data. The delimiter with a trailing -- marks it as the last
            // part.
            outStream.writeBytes("\r\n");
            outStream.writeBytes(("--" + BOUNDARY + "--" + "\r\n"));

            outStream.flush();
            outStream.close();
            //服务器返回响应
            InputStream is = conn.getInputStream();
            String resultStr = EncodeUtil.inputStreamToString(is);
            is.close();
            JSONObject jsonObject = JsonUtils.parseObject(resultStr);

            if (jsonObject != null) {
                // org.json getJSONObject throws when mobileapi is absent. That JSONException is
                // caught below, and the method returns 0.
                jsonObject = jsonObject.getJSONObject("mobileapi");
                if (jsonObject != null) {
                    //成功
                    if ("SUCCESS".equals(jsonObject.get("retcode"))) {
                        response = 0;
                        PhotoDao dao1 = new PhotoDao(customer.getCid(), customer.isTemp());
                        dao1.updateStatus(photoPath, "0");//0表示已上传
                        int interFaceType = jsonObject.getInt("interface");
                        dao1.updateInterfaceType(String.valueOf(interFaceType));//记录当前图片属于离线下载还是在线上传
                        LogUtil.debug(tag, photoPath + "上传成功，当前上传线程ID：" + Thread.currentThread().getId() + ",品牌：" +
                                BrandUtils.getBrand(this));
                        // One counter for the whole run. The notification, the per-photo broadcast
                        // and the final Toast all read it.
                        successCount++;
                        // Temporary customers get no progress notification and no per-photo
                        // broadcast.
                        if (!customer.isTemp()) {
                            showUploadNotification(successCount);
                            // Carries the room id and the running count so listeners can refresh
                            // that room.
                            Intent intent = new Intent("broadcast_onekeyupload");
                            intent.putExtra("roomid", roomId);
                            intent.putExtra("successCount", successCount);
                            intent.putExtra("sourceActivity", sourceActivity);
                            BusinessUtils.sendBroadcast(this, intent);
                        }
                    } else {
                        //INVALID_CLIENT
                        if (jsonObject.has("interface")) {
                            try {
                                String errorInfo = jsonObject.getString("interface");
                                LogUtil.debug(tag, photoPath + "上传失败,原因：" + errorInfo);
                                if ("INVALID_TOKEN".equals(errorInfo)) {
                                    // A token failure returns -2 at once, with no retry. In
                                    // non-silent mode, uploadCustomerPhotos then calls
                                    // handleInvalidToken.
                                    return -2;
                                }
                                if ("INVALID_CLIENT".equals(errorInfo)) {
                                    // INVALID_CLIENT is not retried and returns 0, so the caller
                                    // moves on and the photo keeps its status.
                                    return 0;
                                }
                                // Any other reported error goes through the per-path retry
                                // counter.
                                response = retryUpload(url, photoPath, customer, roomId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }
            }
        } catch (JSONException e) {
            // JSON errors are logged and return 0 without a retry.
            LogUtil.error(tag, photoPath + "上传失败:JSONException," + e.toString());
        } catch (FileNotFoundException e) {
            // FileNotFoundException and ConnectException are IOException subclasses caught ahead
            // of IOException, so they return 0 and are not retried.
            LogUtil.error(tag, photoPath + "上传失败:FileNotFoundException," + e.toString());
        } catch (ConnectException e) {
            LogUtil.error(tag, photoPath + "上传失败:ConnectException," + e.toString());
        } catch (IOException e) {
            LogUtil.error(tag, photoPath + "上传失败:IOException," + e.toString());
            // Other I/O failures, HTTP error statuses included, are retried through retryUpload.
            response = retryUpload(url, photoPath, customer, roomId);
        }
        return response;
    }

    /**
     * xml 上传,使用新接口,通过携带xml形式的参数来上传图片
     */
    private int uploadPhotoWithXml(String url, String fileName, final Customer customer, String roomId) {
        // Same -1 rule as uploadPhoto.
        if (!BusinessUtils.isWifiConnected(this) && !useMobileUpload) {
            LogUtil.debug(tag, "没有wifi上传：" + fileName);
            return -1;
        }
        LogUtil.debug(tag, "uploadFileWithXml");
        // 定义数据分隔线
        String BOUNDARY = "******";
        String CHARSET = "UTF-8";
        int response = 0;
        String photoPath = fileName;
        DataOutputStream outStream = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // 设置每次写入10485760bytes，这里设置为10M
            conn.setChunkedStreamingMode(10485760);
            // 具体配置，设置超时时间是15
            conn.setReadTimeout(15 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
            // Only above API level 13 is the Keep-Alive value replaced with close.
            if (android.os.Build.VERSION.SDK_INT > 13) {
                conn.setRequestProperty("Connection", "close");
            }
            // 首先组拼文本类型的参数
            StringBuffer sb = new StringBuffer();
            OutputStream os = conn.getOutputStream();
            outStream = new DataOutputStream(os);
            sb.append("--" + BOUNDARY + "\r\n");
            // Used as the image part's filename and, with jpg replaced by xml, as the xml part's
            // filename.
            String photoName = FileNameUtils.getFileName(photoPath, true);
            sb.append("Content-Disposition: form-data; name=\"uploadedfile\"; " + "filename=" + "\""
                    + photoName + "\"" + "\r\n");
            // Unlike uploadPhoto, each part here declares its content type.
            sb.append("Content-Type: image/jpeg;" + "\r\n");
            sb.append("\r\n");
            // getBytes() with no argument encodes the header text in the platform default charset.
            outStream.write(sb.toString().getBytes());

            String localPicPath = StoragePaths.getLocalPath(photoPath, customer.getCid(), customer
                    .isTemp());
            LogUtil.debug(tag, "uploadFileWithXml开始上传 ->客户名：" + customer.getCname() + "," + localPicPath);
            FileInputStream fStream = new FileInputStream(localPicPath);
            byte[] buffer = new byte[1024 * 8];
            int len = -1;
            while ((len = fStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            fStream.close();

            // 写入文件xml的信息,这是和上传文件时不一样的要求
            sb = new StringBuffer();
            // The CRLF ends the image data before the second part, named xmlfile.
            sb.append("\r\n");
            sb.append("--" + BOUNDARY + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"xmlfile\"; " + "filename=" + "\""
                    + photoName.replace("jpg", "xml") + "\"" + "\r\n");
            sb.append("Content-Type: text/xml;" + "\r\n");
            sb.append("\r\n");
            outStream.write(sb.toString().getBytes());

            // Follows the same jpg-to-xml rule that uploadCustomerPhotos used to choose this
            // method, so this reads the companion file checked there.
            String xmlPhotoPath = photoPath.replace("jpg", "xml");
            String localXmlPicPath = StoragePaths.getLocalPath(xmlPhotoPath, customer.getCid(), customer
                    .isTemp());
            FileInputStream bstream = new FileInputStream(localXmlPicPath);

            byte[] bb_buffer = new byte[1024 * 8];
            int bb_len = -1;
            while ((bb_len = bstream.read(bb_buffer)) != -1) {
                outStream.write(bb_buffer, 0, bb_len);
            }
            bstream.close();

            // 写入结束分隔线
            sb = new StringBuffer();// 相当于多个String换行
            sb.append("\r\n");
            // The closing delimiter with a trailing -- ends the two-part body.
            sb.append("--" + BOUNDARY + "--" + "\r\n");
            outStream.write(sb.toString().getBytes());
            outStream.flush();
            outStream.close();
            // 服务器返回响应
            InputStream is = conn.getInputStream();
            String result = EncodeUtil.inputStreamToString(is);

            is.close();
            JSONObject jsonObject = JsonUtils.parseObject(result);
            if (jsonObject != null) {
                jsonObject = jsonObject.getJSONObject("mobileapi");
                if (jsonObject != null) {
                    if ("SUCCESS".equals(jsonObject.get("retcode"))) {
                        response = 0;
                        PhotoDao dao1 = new PhotoDao(customer.getCid(), customer.isTemp());
                        dao1.updateStatus(photoPath, "0");//0表示已上传
                        int interFaceType = jsonObject.getInt("interface");
                        dao1.updateInterfaceType(String.valueOf(interFaceType));//记录当前图片属于离线下载还是在线上传
                        LogUtil.debug(tag, photoPath + "上传成功");
                        // Counts into the same run-wide counter as uploadPhoto.
                        successCount++;
                        if (!customer.isTemp()) {
                            showUploadNotification(successCount);
                            Intent intent = new Intent("broadcast_onekeyupload");
                            intent.putExtra("roomid", roomId);
                            intent.putExtra("successCount", successCount);
                            intent.putExtra("sourceActivity", sourceActivity);
                            BusinessUtils.sendBroadcast(this, intent);
                        }
                    } else {
                        // 处理失败的情况
                        // 失败的中其中一种是{"mobileapi":{"interface":"INVALID_CLIENT","retcode":"FAIL"}}}
                        if (jsonObject.has("interface")) {
                            try {
                                String errorInfo = jsonObject.getString("interface");
                                LogUtil.debug(tag, photoPath + "上传失败,原因：" + errorInfo);
                                if ("INVALID_TOKEN".equals(errorInfo)) {
                                    // A token failure returns -2 without a retry, as in
                                    // uploadPhoto.
                                    return -2;
                                } else if ("INVALID_CLIENT".equals(errorInfo)) {
                                    // INVALID_CLIENT returns 0, so the photo is skipped and keeps
                                    // its status.
                                    return 0;
                                } else { // 其他错误，重新上传
                                    response = retryUploadWithXml(url, photoPath, customer, roomId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            // Catch handling matches uploadPhoto: only a general IOException is retried, here
            // through retryUploadWithXml.
            LogUtil.error(tag, photoPath + "上传失败:JSONException," + e.toString());
        } catch (FileNotFoundException e) {
            LogUtil.error(tag, photoPath + "上传失败:FileNotFoundException," + e.toString());
        } catch (ConnectException e) {
            LogUtil.error(tag, photoPath + "上传失败:ConnectException," + e.toString());
        } catch (IOException e) {
            LogUtil.error(tag, photoPath + "上传失败:IOException," + e.toString());
            response = retryUploadWithXml(url, photoPath, customer, roomId);
        }
        return response;
    }

    /**
     * Counts failures per path and runs uploadPhotoWithXml again with the URL saved at the first
     * failure. Trace: failures one to three set the count to 0, 1 and 2 and retry; the fourth sets
     * it to 3, which is not below maxRetryCount, so 0 is returned.
     */
    private int retryUploadWithXml(String url, String filePath, Customer customer, String roomId) {
        int response;
        // The URL is stored only on the first failure. Later failures just raise the count.
        if (retryUrls.containsKey(filePath)) {
            retryCounts.put(filePath, retryCounts.get(filePath) + 1);
        } else {
            retryUrls.put(filePath, url);
            retryCounts.put(filePath, 0);
        }
        if (retryCounts.get(filePath) == null || retryCounts.get(filePath) < maxRetryCount) {
            LogUtil.debug(tag, filePath + "上传次数" + String.valueOf(retryCounts.get(filePath)) + " ，所以重新上传");
            response = uploadPhotoWithXml(retryUrls.get(filePath), filePath, customer, roomId);
        } else {
            // Giving up returns 0 rather than an error, so uploadCustomerPhotos continues with the
            // next resource and the photo keeps its old status.
            response = 0;
            LogUtil.debug(tag, filePath + "  " + "已传5次，" +
                    "不再上传");
        }
        return response;
    }

    /**
     * 重新上传
     */
    private int retryUpload(String url, String fileName, Customer customer, String roomId) {
        int response;
        // Counts the same way as retryUploadWithXml, over the same maps keyed by path.
        if (retryUrls.containsKey(fileName)) {
            retryCounts.put(fileName, retryCounts.get(fileName) + 1);
        } else {
            retryUrls.put(fileName, url);
            retryCounts.put(fileName, 0);
        }
        if (retryCounts.get(fileName) == null || retryCounts.get(fileName) < maxRetryCount) {
            LogUtil.debug(tag, fileName + "上传次数" + String.valueOf(retryCounts.get(fileName)) + " ，所以重新上传");
            // Each retry is a nested call. If it fails, it comes back here, adding one call per
            // attempt until the count reaches maxRetryCount.
            response = uploadPhoto(retryUrls.get(fileName), fileName, customer, roomId);
        } else {
            response = 0;
            // Reached on the fourth failure of a path, and returns 0 so the caller moves on.
            LogUtil.debug(tag, fileName + "  " + "已传5次，" +
                    "不再上传");
        }
        return response;
    }

    /**
     * Runs for each connectivity broadcast delivered to the service. The network type is not
     * checked here; the upload loops apply the Wi-Fi-or-mobile rule per customer, room and file.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtil.isAvailable(NetWorkListenerService.this) && NetworkUtil.isConnected(NetWorkListenerService.this) && !isUploading) {
                    // Set before the worker starts, so further broadcasts during the run are
                    // ignored.
                    isUploading = true;
                    // Retry state and the counter start empty for this run.
                    retryUrls.clear();
                    retryCounts.clear();
                    successCount = 0;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Photos for all customers go first, then the text files, one after
                            // the other on the same thread.
                            NetWorkListenerService.this.uploadAllCustomers();//上传客户图片
                            uploadTextFiles();//上传文本数据（离线数据）
                            // Clears the flag and counters so a later broadcast or start intent
                            // can begin a new run.
                            resetState();//重置状态
                        }
                    }).start();
                }
            }
        }
    };
}
