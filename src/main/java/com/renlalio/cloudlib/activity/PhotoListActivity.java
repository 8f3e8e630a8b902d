/*
 * Shows the photos and audio recordings saved for one room of a case, and lets the user capture,
 * record, play, edit, draw, tag and delete them. onCreate reads the room identity from the
 * launching Intent and builds photoRootPath. refreshIndex then creates a RoomController and finds
 * this room's NRoom, and intiData fills two containers with photo tiles from the index and
 * recording tiles from the directory. Each tile gets an ImageHolder tracked in ALL_HOLDERS_PHOTO
 * or ALL_HOLDERS_RECORD, which selection mode and the delete dialog iterate. Results from the
 * camera, editor, drawing screen and scanner come back through onActivityResult. It either adds
 * one thumbnail through createSingleThumbnail or runs refreshIndex followed by intiData, an order
 * that matters because intiData and mkThumbnail read the nRoom and controller that refreshIndex
 * sets.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.ModifyPhotoActivity;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.drawing.DrawRoom;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomController.Rooms;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom.NFile;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlibrary.customview.AutoNextLineLinearlayout;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.cloudlib.view.RecordDialog;
import com.renlalio.cloudlibrary.activity.CaptureActivity;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;
import com.renlalio.common.utils.FileOperateUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个房间的拍摄照片列表
 */
public class PhotoListActivity extends BaseActivity implements OnClickListener {
	private static String TAG = PhotoListActivity.class.getSimpleName();

	private Header header;

	private AutoNextLineLinearlayout photoContainer;

	private AutoNextLineLinearlayout recordlist_container;

	private LinearLayout roomlist_nodata;

	private RelativeLayout photolist_bottom_container_nor;

	private RelativeLayout photolist_bottom_container_sel;

	private ImageView photolist_btn_del;
	private ImageView photolist_btn_capture;
	private ImageView photolist_btn_record;
	private ImageView photolist_btn_roomtag;
	private ImageView photolist_btn_draw;

	private LayoutInflater inflater;

	/**
	 * Maps each shown photo's absolute path to its lastModified at the time its tile was built.
	 * createSingleThumbnail uses the key set to tell a new photo from a known one, and, when
	 * highQuality is off, uses the timestamps to spot photos changed since then.
	 */
	private Map<String, Long> filePaths = new HashMap<String, Long>();

	/**
	 * Maps the sidecar path derived from each photo path to that sidecar's lastModified, or 0 if
	 * it did not exist yet. A later differing timestamp marks the photo as edited in the
	 * highQuality branch of createSingleThumbnail.
	 */
	private Map<String, Long> xmlFilePaths = new HashMap<String, Long>();

	/**
	 * Photo holders keyed by absolute path, so createSingleThumbnail can find the tile of a
	 * changed file; intiData clears it before rebuilding.
	 */
	private Map<String, ImageHolder> holderMap = new HashMap<String, ImageHolder>();

	/**
	 * Photo and recording tiles in the order they were added. The select toggle enables or clears
	 * their checkboxes, and the delete paths read checked ones from here, so a tile missing from
	 * these lists can never be selected.
	 */
	private List<ImageHolder> ALL_HOLDERS_PHOTO = new ArrayList<ImageHolder>();
	private List<ImageHolder> ALL_HOLDERS_RECORD = new ArrayList<ImageHolder>();

	private List<ImageHolder> SELECTED_HOLDERS = new ArrayList<ImageHolder>();

	/**
	 * Request codes for startActivityForResult, matched by the switch in onActivityResult.
	 * RESULT_ROOM_TAG and SCANNIN_GREQUEST_CODE are also compared against resultCode inside other
	 * cases.
	 */
	private final int RESULT_CAPTURE_IMAGE = 1;

	private final int RESULT_EDIT_ROOM = 2;

	private final int RESULT_EDIT_IMAGE = 3;

	private final int RESULT_RECORDER_SOUND = 4;

	private final int RESULT_ROOM_TAG = 6;

	private final int SCANNIN_GREQUEST_CODE = 7;

	// 当前拍摄或录音的文件名
	private String fileName;

	/**
	 * Case id from the Intent; it is a path segment of photoRootPath and a parameter of every
	 * delete request.
	 */
	private String cid;

	private String roomId;
	private String roomName, roomType;
	/**
	 * Used instead of roomId as the last path segment when isMeasureClarificaiton is set.
	 */
	private String roomStyle;

	/**
	 * Replaced with a new instance on every refreshIndex call and null before the first one, so
	 * nothing that reads it may run before onCreate has called refreshIndex.
	 */
	private RoomController controller;

	// 当前房间数据信息
	private NRoom nRoom;

	/**
	 * Directory holding this room's photos and recordings; the broadcast receiver, hasRecord and
	 * intiData all scan or filter by it.
	 */
	private String photoRootPath;

	/**
	 * Selects the temporary storage root instead of the user root, is passed on to every launched
	 * screen, and keeps the uploaded badge hidden.
	 */
	private boolean temp;

	/**
	 * Forced to true in onCreate, so createSingleThumbnail compares sidecar timestamps rather than
	 * photo timestamps.
	 */
	private boolean highQuality = true;
	/**
	 * Measure mode changes the storage path, hides the record, draw and tag buttons, shows
	 * room-type labels on tiles and always uses the in-app camera.
	 */
	private boolean isMeasureClarificaiton;

	/**
	 * Overlay shown between onStart and onFinish of each server delete request.
	 */
	RelativeLayout task_progressbar;

	/**
	 * Decodes a thumbnail off the UI thread and hands the bitmap to onProgressUpdate, which runs
	 * on the UI thread and sets it on the holder's image view. setHolder must be called before
	 * execute, because onProgressUpdate dereferences holder.
	 */
	class CreateThumbnailTask extends AsyncTask<File, Bitmap, String> {

		ImageHolder holder;

		public ImageHolder getHolder() {
			return holder;
		}

		public void setHolder(ImageHolder holder) {
			this.holder = holder;
		}

		@Override
		protected String doInBackground(File... params) {
			// Only the first file passed to execute is decoded.
			Bitmap b = CloudLibUtil.createBitmap(PhotoListActivity.this, params[0]);
			publishProgress(b);
			return getString(R.string.PhotoListActivity_10);
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
			Bitmap b = values[0];
			holder.mImageView.setImageBitmap(b);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * View references and selection state for one tile. mImageStatus is assigned only by
	 * mkThumbnail, so setImageUpload is called only on photo tiles.
	 */
	public class ImageHolder implements Serializable {

		private static final long serialVersionUID = 1578171308954926948L;

		public String imgPath;

		public CheckBox mCheckBox; // 拍摄照片的选择

		public ImageView mImageView;

		public ImageView mImageStatus;

		public View v;

		public boolean selected = false;

		/**
		 * Keeps the flag and the checkbox in step. Click handlers toggle using selected, while
		 * getSelectPHolder and getSelectRHolder read the checkbox.
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
			mCheckBox.setChecked(selected);
		}

		/**
		 * Shows the uploaded badge when true and removes it from layout when false.
		 */
		public void setImageUpload(boolean uplaod) {
			if (uplaod) {
				mImageStatus.setVisibility(View.VISIBLE);
			} else {
				mImageStatus.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 绑定到控件上去的数据包
	 */
	public class Ext {

		/**
		 * Data set as the tag of a photo's image view. uploaded decides whether deleting that
		 * photo is purely local or first needs a server request, and createSingleThumbnail clears
		 * it when the photo changes.
		 */
		NRoom r;
		String path;
		boolean uploaded;

		public Ext(NRoom r, String path, boolean uploaded) {
			super();
			this.r = r;
			this.path = path;
			this.uploaded = uploaded;
		}

		public NRoom getR() {
			return r;
		}

		public void setR(NRoom r) {
			this.r = r;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public boolean isUploaded() {
			return uploaded;
		}

		public void setUploaded(boolean uploaded) {
			this.uploaded = uploaded;
		}

	}

	/**
	 * Reads the room identity, picks the storage root, builds the views, loads the index, fills
	 * the lists and only then listens for photo broadcasts. The receiver relies on nRoom and
	 * photoRootPath being set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		// 获取传递的参数
		Intent in = getIntent();
		cid = in.getStringExtra("cid");
		roomId = in.getStringExtra("roomId");
		roomName = in.getStringExtra("roomName");
		roomType = in.getStringExtra("roomType");
		roomStyle = in.getStringExtra("roomStyle");
		temp = in.getBooleanExtra("temp", false);
		isMeasureClarificaiton = in.getBooleanExtra("isMeasureClarificaiton", false);

		// Writes the high-quality setting on every launch and mirrors it in the field, so edited
		// photos are always detected through their sidecar files.
		YFConfig.instance().putBoolean("SETTING_HIGHQUALITY", true);
		highQuality = true;

		// 照片存储的根路径
		if (temp) {
			// Example: temp root "/t", cid "c1" and roomId "r2" give "/t/c1/r2"; the two branches
			// below use the user root and end in roomStyle or roomId instead.
			photoRootPath = new StringBuffer(FileUtil.getTempRootPath()).append("/").append(cid).append("/").append(roomId)
					.toString();
		} else {

			if (isMeasureClarificaiton) {
				photoRootPath = new StringBuffer(FileUtil.getCuurentUserRoomPath()).append("/").append(cid).append("/")
						.append(roomStyle).toString();
			} else {

				photoRootPath = new StringBuffer(FileUtil.getCuurentUserRoomPath()).append("/").append(cid).append("/")
						.append(roomId).toString();
			}
		}
		initViews();
		refreshIndex();

		intiData();
		BusinessUtils.registerReceiver(this, photoReceiver, new IntentFilter("broadcast_take_pticture"));
	}

	/**
	 * 拍照界面保存的每张照片记入本房间并显示
	 */
	BroadcastReceiver photoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles one broadcast per photo saved by the capture screen. It accepts only paths
			// under this room's directory and only once the room is loaded, then wraps the path in
			// a "file" extra, the form createSingleThumbnail reads.
			String photoPath = intent.getStringExtra("photoPath");
			if (nRoom != null && photoPath != null && photoPath.startsWith(photoRootPath)) {
				Intent data = new Intent();
				data.putExtra("file", photoPath);
				createSingleThumbnail(data);
				header.setRightVisible(View.VISIBLE);
			}
		}
	};

	/**
	 * Binds the views and click listeners and applies the configuration switches for drawing, room
	 * tags and measure mode.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(this);
		header = (Header) findViewById(R.id.header);
		header.setTitle(roomName);

		// The header's right button toggles selection mode through rightListener.
		header.setRightVisible(View.VISIBLE);
		header.setRightText(getString(R.string.PhotoListActivity_0));
		header.setRightBackground(0);
		header.setRightListener(rightListener);

		photoContainer = (AutoNextLineLinearlayout) findViewById(R.id.photolist_container);

		recordlist_container = (AutoNextLineLinearlayout) findViewById(R.id.recordlist_container);

		roomlist_nodata = (LinearLayout) findViewById(R.id.roomlist_nodata);

		photolist_bottom_container_nor = (RelativeLayout) findViewById(R.id.photolist_bottom_container_nor);
		photolist_bottom_container_sel = (RelativeLayout) findViewById(R.id.photolist_bottom_container_sel);

		photolist_btn_del = (ImageView) findViewById(R.id.photolist_btn_del);
		photolist_btn_del.setOnClickListener(this);
		photolist_btn_capture = (ImageView) findViewById(R.id.photolist_btn_capture);
		photolist_btn_record = (ImageView) findViewById(R.id.photolist_btn_record);

		photolist_btn_draw = (ImageView) findViewById(R.id.photolist_btn_draw);

		photolist_btn_draw.setOnClickListener(this);

		// When drawing is disabled the button stays in layout but is invisible and disabled, so
		// the row keeps its spacing.
		boolean bEnable = YFConfig.instance().getBoolean("DRAWROOM_ENABLE", true);
		if (!bEnable) {
			photolist_btn_draw.setVisibility(View.INVISIBLE);
			photolist_btn_draw.setEnabled(false);
		}

		photolist_btn_capture.setOnClickListener(this);
		photolist_btn_record.setOnClickListener(this);

		// 标签控制
		boolean bTag = YFConfig.instance().getBoolean("CLIENT_LABEL", false);
		// With labels off the tag button is never looked up and stays null, which is why measure
		// mode checks it before hiding its parent.
		if (!bTag) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.photolist_layout_roomtag);
			layout.setVisibility(View.GONE);
		} else {
			photolist_btn_roomtag = (ImageView) findViewById(R.id.photolist_btn_roomtag);
			photolist_btn_roomtag.setOnClickListener(this);
		}

		// Hides the parent containers, not just the icons, so the whole button cell disappears.
		if (isMeasureClarificaiton) {
			((View) photolist_btn_record.getParent()).setVisibility(View.GONE);
			((View) photolist_btn_draw.getParent()).setVisibility(View.GONE);
			if (photolist_btn_roomtag != null)
				((View) photolist_btn_roomtag.getParent()).setVisibility(View.GONE);
		}

		task_progressbar = (RelativeLayout) findViewById(R.id.task_progressbar);

	}

	/**
	 * 显示等待提示
	 */
	private void showProgress() {
		// Null checks keep both progress helpers harmless if the layout has no task_progressbar.
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭等待提示
	 */
	private void hideProgress() {
		if (task_progressbar != null)
			task_progressbar.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds both containers from scratch. Only photos whose status is PS_FIRST, PS_MUTIPLE or
	 * PS_UNUPLOAD get tiles, and the no-data panel and header button are switched to match. If the
	 * room is not in the index, it returns before recordings are scanned.
	 */
	private void intiData() {
		photoContainer.removeAllViews();
		recordlist_container.removeAllViews();
		holderMap.clear();
		// 初始化照片图集
		if (nRoom != null && nRoom.resource != null && nRoom.resource.size() > 0) {
			photoContainer.setVisibility(View.VISIBLE);
			roomlist_nodata.setVisibility(View.GONE);
			boolean nodata = true;
			for (NFile nf : nRoom.resource) {
				if (nf.status.equals(RoomController.PS_FIRST) || nf.status.equals(RoomController.PS_MUTIPLE)
						|| nf.status.equals(RoomController.PS_UNUPLOAD)) {
					File file = new File(nf.getPath());
					mkThumbnail(photoContainer, file, nRoom);
					nodata = false;
				}
			}

			// The index listed files but none had a displayable status, so the room is shown as
			// empty.
			if (nodata) {
				photoContainer.setVisibility(View.GONE);
				roomlist_nodata.setVisibility(View.VISIBLE);
				header.setRightVisible(View.GONE);
			} else {
				header.setRightVisible(View.VISIBLE);
			}
		} else {
			photoContainer.setVisibility(View.GONE);
			roomlist_nodata.setVisibility(View.VISIBLE);
			header.setRightVisible(View.GONE);

			if (nRoom == null) {
				return;
			}
		}

		// Recordings come from the directory listing rather than the index, so any non-empty .amr
		// or .mp3 file there is shown.
		File root = new File(photoRootPath);
		if (root.exists()) {
			File[] recs = root.listFiles(RecordFilter);
			if (recs != null && recs.length > 0) {
				recordlist_container.setVisibility(View.VISIBLE);
				roomlist_nodata.setVisibility(View.GONE);
				header.setRightVisible(View.VISIBLE);
				for (int i = 0; i < recs.length; i++) {
					File f = recs[i];
					// Zero-length recordings are deleted from disk instead of being shown, so a
					// failed recording does not linger.
					if (f.length() > 0) {
						mkRecord(recordlist_container, f, nRoom);
					} else {
						f.delete();
					}
				}
			}
		}

	}

	/**
	 * 制作图集对象
	 * 
	 * @param f
	 *            文件
	 * @param r
	 *            房间元数据信息
	 */
	private void mkThumbnail(AutoNextLineLinearlayout container, File f, final NRoom r) {

		// Builds one photo tile and records its timestamps for later change detection. It starts
		// async decoding, sets the upload badge and Ext tag, and wires tap and long-press. The
		// tile is added to ALL_HOLDERS_PHOTO and holderMap before it joins the container.
		if (roomlist_nodata.getVisibility() == View.VISIBLE) {
			roomlist_nodata.setVisibility(View.GONE);
		}
		container.setVisibility(View.VISIBLE);
		String fPath = f.getAbsolutePath();
		filePaths.put(fPath, f.lastModified());
		// String.replace swaps every occurrence of "jpg" in the whole path, e.g. "/r/a.jpg"
		// becomes "/r/a.xml".
		String xmlPath = fPath.replace("jpg", "xml");
		File xmlFile = new File(xmlPath);
		xmlFilePaths.put(xmlPath, xmlFile.exists() ? xmlFile.lastModified() : 0);

		View view = inflater.inflate(R.layout.item_room_thumbnail, null);
		view.setTag(f.getAbsolutePath());

		final ImageHolder holder = new ImageHolder();
		holder.mImageView = (ImageView) view.findViewById(R.id.item_room_thumbnail_image);
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.item_room_thumbnail_checkbox);
		holder.mImageStatus = (ImageView) view.findViewById(R.id.item_room_thumbnail_status);
		TextView tv_room_type = (TextView) view.findViewById(R.id.tv_room_type);
		// In measure mode the label is the file name with the first matching room marker replaced
		// by a localized string and ".jpg" removed, e.g. a marker followed by "1.jpg" shows as the
		// resource text followed by "1". Markers are tested in the order written and the first one
		// contained in the path wins; with no match the label is hidden.
		if (isMeasureClarificaiton) {
			tv_room_type.setVisibility(View.VISIBLE);
			if (f.getAbsolutePath().contains("zhuwofang")) {
				tv_room_type.setText(f.getName().replace("zhuwofang", getString(R.string.room_type_0)).replace(".jpg", ""));
			} else if (f.getAbsolutePath().contains("kewofang")) {
				tv_room_type.setText(f.getName().replace("kewofang", getString(R.string.room_type_1)).replace(".jpg", ""));
			} else if (f.getAbsolutePath().contains("kecanting")) {
				tv_room_type.setText(f.getName().replace("kecanting", getString(R.string.room_type_4)).replace(".jpg", ""));
			} else if (f.getAbsolutePath().contains("ertongfang")) {
				tv_room_type.setText(f.getName().replace("ertongfang", getString(R.string.room_type_2)).replace(".jpg", ""));
			} else if (f.getAbsolutePath().contains("shufang")) {
				tv_room_type.setText(f.getName().replace("shufang", getString(R.string.room_type_3)).replace(".jpg", ""));
			} else if (f.getAbsolutePath().contains("chufang")) {
				tv_room_type.setText(f.getName().replace("chufang", getString(R.string.room_type_6)).replace(".jpg", ""));
			} else if (f.getAbsolutePath().contains("yimaojian")) {
				tv_room_type.setText(f.getName().replace("yimaojian", getString(R.string.room_type_5)).replace(".jpg", ""));
			} else if (f.getAbsolutePath().contains("qita")) {
				tv_room_type.setText(f.getName().replace("qita", getString(R.string.room_type_7)).replace(".jpg", ""));
			} else {
				tv_room_type.setVisibility(View.GONE);
			}

		}

		holder.imgPath = f.getAbsolutePath();

		holder.v = view;
		CreateThumbnailTask thumbnailTask = new CreateThumbnailTask();
		thumbnailTask.setHolder(holder);
		thumbnailTask.execute(f);

		// In temp mode the badge stays hidden even for uploaded photos, but Ext still records the
		// uploaded status, so deleting such a photo still goes through the server.
		boolean uploaded = controller.getPhotoStatus(f.getAbsolutePath());
		if (uploaded) {
			if (!temp)
				holder.setImageUpload(true);
		} else {
			holder.setImageUpload(false);
		}
		Ext ext = new Ext(r, f.getAbsolutePath(), uploaded);
		holder.mImageView.setTag(ext);

		// In selection mode a tap toggles the checkbox. Otherwise a path containing ".xtd" opens
		// the drawing screen and any other path opens the photo editor.
		holder.mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectMode) {
					holder.setSelected(!holder.selected);
				} else {

					if (f.getAbsolutePath().contains(".xtd")) {
						jumpToDrawRoom();
					} else {
						jumpToEditor(f.getAbsolutePath(), RESULT_EDIT_IMAGE);
					}
				}
			}
		});

		// Long-press asks for confirmation and deletes just this photo, locally or through the
		// single-resource delete request.
		holder.mImageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				AlertDialog.Builder d = new AlertDialog.Builder(PhotoListActivity.this);

				d.setTitle(getString(R.string.PhotoListActivity_3));
				d.setMessage(getString(R.string.PhotoListActivity_4));
				d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the status from the tag when confirmed rather than when the tile
						// was built, so a photo marked not uploaded after editing is deleted
						// locally.
						boolean uploaded = ((Ext) holder.mImageView.getTag()).isUploaded();
						if (!uploaded) {
							ALL_HOLDERS_PHOTO.remove(holder);// 从缓存中移除
							container.removeView(view);
							String picPath = f.getAbsolutePath();

							handleNodataAfterDel();
							controller.deletePhoto(picPath);
							refreshIndex();
							t(getString(R.string.PhotoListActivity_5));
						} else {
							// 发送删除请求
							AsyncHttpClient client = new AsyncHttpClient();
							RequestParams params = new RequestParams();
							String path = f.getAbsolutePath();
							// The server is given only the name after the last slash, e.g.
							// "/r/c1/r2/p1.jpg" sends "p1.jpg".
							String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
							String username = YFConfig.instance().getString("userName", "");
							String userToken = YFConfig.instance().get("userToken", "");
							// The configured format string receives its five arguments in this
							// order: user name, case id, room id, file name, token.
							String param = String.format(YFConfig.instance().getString(Key.KEY_URL_DELETERESRC_PAR, ""),
									username, cid, r.room_id, fileName, userToken);
							String url = YFConfig.instance().get(Key.KEY_URL_DELETERESRC, "");
							url = new StringBuilder(String.valueOf(url)).append("?").append(param).toString();
							// 只记录地址部分，不输出用户令牌
							Log.i("DELRES", url.substring(0, url.indexOf("?")));
							// Success means the XML reply, converted to JSON, has retcode
							// "SUCCESS" under "mobileapi". Only then are the tile, holder and
							// index entry removed; otherwise the "interface" field is shown to the
							// user.
							client.get(url, new StringMessageHandler() {

								@Override
								public void onSuccess(String response) {
									super.onSuccess(response);

									try {
										JSONObject jo = Utils.xml2JSON(response);
										if (jo != null) {
											jo = jo.getJSONObject("mobileapi");
											le(TAG, getString(R.string.PhotoListActivity_6) + jo.toString());
											if ("SUCCESS".equals(jo.getString("retcode"))) {
												ALL_HOLDERS_PHOTO.remove(holder);// 从缓存中移除
												container.removeView(view);
												handleNodataAfterDel();

												String picPath = f.getAbsolutePath();
												controller.deletePhoto(picPath);
												refreshIndex();
												t(getString(R.string.PhotoListActivity_7));
											} else {
												t(getString(R.string.PhotoListActivity_8) + jo.getString("interface"));
											}
										} else {
											t(response);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onStart() {
									// onStart and onFinish bracket the request with the progress
									// overlay.
									super.onStart();
									showProgress();
								}

								@Override
								public void onFinish() {
									super.onFinish();
									hideProgress();
								}

								@Override
								public void onFailure(Throwable error, String content) {
									// Network failure leaves the tile and the index untouched and
									// only reports the error.
									super.onFailure(error, content);
									hideProgress();
									t(getString(R.string.PhotoListActivity_9), 3);
								}
							});

						}
					}
				});
				d.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ignore.
					}
				});
				d.create().show();

				return true;
			}
		});
		ALL_HOLDERS_PHOTO.add(holder);
		holderMap.put(fPath, holder);
		container.addView(view);
	}

	/**
	 * Builds a tile that deletes its file straight from disk. The tile is not added to
	 * ALL_HOLDERS_PHOTO, holderMap or the room index, and taps only toggle selection.
	 */
	private void mkMeasureThumbnail(AutoNextLineLinearlayout container, File f) {
		if (roomlist_nodata.getVisibility() == View.VISIBLE) {
			roomlist_nodata.setVisibility(View.GONE);
		}
		container.setVisibility(View.VISIBLE);
		View view = inflater.inflate(R.layout.item_room_thumbnail, null);

		final ImageHolder holder = new ImageHolder();
		holder.mImageView = (ImageView) view.findViewById(R.id.item_room_thumbnail_image);
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.item_room_thumbnail_checkbox);
		holder.imgPath = f.getAbsolutePath();
		holder.v = view;
		CreateThumbnailTask thumbnailTask = new CreateThumbnailTask();
		thumbnailTask.setHolder(holder);
		thumbnailTask.execute(f);

		holder.mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectMode) {
					holder.setSelected(!holder.selected);
				}
			}
		});

		holder.mImageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				AlertDialog.Builder d = new AlertDialog.Builder(PhotoListActivity.this);

				d.setTitle(getString(R.string.PhotoListActivity_3));
				d.setMessage(getString(R.string.PhotoListActivity_4));
				d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tile is removed only when the file deletion reports success.
						boolean status = FileOperateUtil.deleteDirOrFile(holder.imgPath);
						if (status) {
							container.removeView(view);
							t(getString(R.string.PhotoListActivity_7));
						} else {
							t(getString(R.string.PhotoListActivity_8));
						}
					}
				});
				d.setNegativeButton(android.R.string.cancel, null);
				d.create().show();

				return true;
			}
		});

		container.addView(view);
	}

	/**
	 * Creates a fresh controller and re-reads the room list, storing the entry whose room_id
	 * equals roomId in nRoom and Global.currentRoom. If no entry matches, both keep whatever value
	 * they had before.
	 */
	private void refreshIndex() {
		controller = new RoomController(cid, temp);
		Rooms rooms = controller.getRoomList();
		if (rooms != null && rooms.nRooms != null && rooms.nRooms.size() > 0) {
			for (NRoom nr : rooms.nRooms) {
				if (nr.room_id.equals(roomId)) {
					this.nRoom = nr;
					Global.currentRoom = nr;
					break;
				}
			}
		}
	}

	/**
	 * Opens the photo editor for one file. For operType 1 or 2 the photo is first reset to
	 * PS_UNUPLOAD and flagged as not a new capture. The result always comes back under
	 * RESULT_EDIT_IMAGE, and nRoom must be non-null here.
	 */
	private void jumpToEditor(String filePath, int operType) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyPhotoActivity.class);
		// 将照片的状态设置为 PS_UNUPLOAD
		if (operType == 1 || operType == 2) {
			controller.setPhotoStatus(filePath, RoomController.PS_UNUPLOAD);
			intent.putExtra("newCapture", false);
		}
		intent.putExtra("filePath", filePath);
		intent.putExtra("operType", operType);
		intent.putExtra("cid", String.valueOf(cid));
		intent.putExtra("roomId", nRoom.room_id);
		intent.putExtra("roomName", nRoom.room_name);
		intent.putExtra("roomType", nRoom.room_type);
		intent.putExtra("cid", String.valueOf(cid));
		intent.putExtra("isTemp", temp);
		intent.putExtra("isMeasureClarificaiton", isMeasureClarificaiton);
		// The editor receives the list of files the controller returns for this room and file.
		intent.putExtra("paths", (Serializable) controller.getAvanaibleFiles(nRoom, filePath));
		intent.putExtra("rotate", 0);
		startActivityForResult(intent, RESULT_EDIT_IMAGE);
	}

	/**
	 * Opens the drawing screen on the room's .xtd file. roomType must be a decimal integer string,
	 * otherwise Integer.parseInt throws.
	 */
	void jumpToDrawRoom() {
		String username = YFConfig.instance().getString("userName", "other");
		StatService.onEvent(this, "drawRoom", username, 1);
		Intent intent = new Intent(this, DrawRoom.class);
		intent.putExtra("RoomType", Integer.parseInt(roomType));
		intent.putExtra("RoomName", roomName);
		intent.putExtra("roomId", roomId);
		intent.putExtra("cid", String.valueOf(cid));
		intent.putExtra("isTemp", temp);
		intent.putExtra("RoomKey", "a0");
		intent.putExtra("CallDraw", 1);

		// Mirrors the non-measure form of photoRootPath, e.g. root "/u", cid "c1" and roomId "r2"
		// give "/u/c1/r2" and open "r2.xtd".
		String savePath = FileUtil.getCuurentUserRoomPath() + "/" + cid + "/" + roomId;
		if (temp) {
			savePath = FileUtil.getTempRootPath() + "/" + cid + "/" + roomId;
		}

		intent.putExtra("SavePath", savePath);
		intent.putExtra("OpenFile", roomId + ".xtd");
		startActivityForResult(intent, RESULT_EDIT_ROOM);
	}

	/**
	 * Routes the bottom-bar buttons. Delete opens the confirmation only if at least one photo or
	 * recording is checked.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photolist_btn_del) {
			List<ImageHolder> psels = getSelectPHolder();
			List<ImageHolder> rsels = getSelectRHolder();
			if (psels.size() == 0 && rsels.size() == 0) {
				t(getString(R.string.PhotoListActivity_11));
			} else {
				popDelDialog();
			}

		} else if (v.getId() == R.id.photolist_btn_capture) {
			doCapture();
		} else if (v.getId() == R.id.photolist_btn_record) {
			doRecord();
		} else if (v.getId() == R.id.photolist_btn_roomtag) {
			// Reachable only when room tags are enabled, since the listener is attached only then;
			// it reads nRoom, so the room must be loaded.
			StatService.onEvent(this, "3_roomtag", nRoom.room_id, 1);
			doRoomTag();
		} else if (v.getId() == R.id.photolist_btn_draw) {
			jumpToDrawRoom();
		}
	}

	/**
	 * Collects photo holders whose checkbox is checked, in list order; getSelectRHolder does the
	 * same for recordings.
	 */
	private List<ImageHolder> getSelectPHolder() {
		List<ImageHolder> result = new ArrayList<ImageHolder>();
		for (ImageHolder ih : ALL_HOLDERS_PHOTO) {
			if (ih.mCheckBox.isChecked()) {
				result.add(ih);
			}
		}
		return result;
	}

	private List<ImageHolder> getSelectRHolder() {
		List<ImageHolder> result = new ArrayList<ImageHolder>();
		for (ImageHolder ih : ALL_HOLDERS_RECORD) {
			if (ih.mCheckBox.isChecked()) {
				result.add(ih);
			}
		}
		return result;
	}

	/**
	 * Bottom delete-confirmation dialog shared by popDelDialog and dialogListener.
	 */
	AlertDialog mDialog;

	/**
	 * Shows the delete confirmation as a full-width dialog anchored to the bottom. The custom view
	 * is set after show, because AlertDialog installs its own layout when first shown and would
	 * replace an earlier content view.
	 */
	private void popDelDialog() {
		mDialog = new AlertDialog.Builder(this).create();

		View v = LayoutInflater.from(this).inflate(R.layout.dialog_del_confirm, null);
		Button close = (Button) v.findViewById(R.id.dialog_btn_close);
		Button ok = (Button) v.findViewById(R.id.dialog_btn_ok);
		TextView tip = (TextView) v.findViewById(R.id.dialog_txtx_tip);
		tip.setText(getString(R.string.PhotoListActivity_12));
		tip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_del_photo, 0, 0, 0);
		ok.setOnClickListener(dialogListener);
		close.setOnClickListener(dialogListener);
		Window window = mDialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		lp.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialog_edit_photo_del_confirm);
		mDialog.show();
		mDialog.setContentView(v);
	}

	/**
	 * Close just dismisses. OK deletes the checked photos, then the checked recordings, then
	 * dismisses; server requests finish after the dialog is gone.
	 */
	OnClickListener dialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_btn_close) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else if (v.getId() == R.id.dialog_btn_ok) {
				// 执行删除图片图片操作
				List<ImageHolder> sels = getSelectPHolder();
				String username = YFConfig.instance().getString("userName", "");
				// One checked photo follows the same local-or-single-request rule as long-press.
				// Several checked photos are sent as one batch request if any of them is uploaded,
				// and none checked skips straight to recordings.
				if (sels.size() == 1) {
					boolean uploaded = ((Ext) sels.get(0).mImageView.getTag()).uploaded;
					if (!uploaded) {
						ALL_HOLDERS_PHOTO.remove(sels.get(0));// 从缓存中移除
						photoContainer.removeView(sels.get(0).v);
						handleNodataAfterDel();
						controller.deletePhoto(sels.get(0).imgPath);
						refreshIndex();
						t(getString(R.string.PhotoListActivity_13));
					} else {
						AsyncHttpClient client = new AsyncHttpClient();
						String path = sels.get(0).imgPath;
						String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
						String userToken = YFConfig.instance().get("userToken", "");
						String param = String.format(YFConfig.instance().getString(Key.KEY_URL_DELETERESRC_PAR, ""),
								username, cid, roomId, fileName, userToken);
						String url = YFConfig.instance().get(Key.KEY_URL_DELETERESRC, "");
						url = new StringBuilder(String.valueOf(url)).append("?").append(param).toString();

						client.get(url, new StringMessageHandler() {

							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);

								try {
									JSONObject jo = Utils.xml2JSON(response);
									if (jo != null) {
										jo = jo.getJSONObject("mobileapi");
										le(TAG, getString(R.string.PhotoListActivity_14) + jo.toString());
										if ("SUCCESS".equals(jo.getString("retcode"))) {
											ALL_HOLDERS_PHOTO.remove(sels.get(0));// 从缓存中移除
											photoContainer.removeView(sels.get(0).v);
											handleNodataAfterDel();
											controller.deletePhoto(path);
											refreshIndex();
											t(getString(R.string.PhotoListActivity_15));
										} else {
											t(getString(R.string.PhotoListActivity_16) + jo.getString("interface"));
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onStart() {
								super.onStart();
								showProgress();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								hideProgress();
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								hideProgress();
								t(getString(R.string.PhotoListActivity_17), 3);
							}
						});
					}
				} else if (sels.size() > 1) {
					StringBuffer sb = new StringBuffer();
					for (ImageHolder ih : sels) {
						boolean uploaded = ((Ext) ih.mImageView.getTag()).uploaded;
						if (uploaded) {
							l(TAG, getString(R.string.PhotoListActivity_18) + ih.imgPath);
							sb.append(ih.imgPath.substring(ih.imgPath.lastIndexOf("/") + 1, ih.imgPath.length())).append(",");
						}
					}

					// No checked photo is uploaded, so all are removed locally without contacting
					// the server.
					if (sb.toString().length() == 0) {
						for (ImageHolder ih : sels) {
							photoContainer.removeView(ih.v);
							ALL_HOLDERS_PHOTO.remove(ih);
							controller.deletePhoto(ih.imgPath);
						}
						refreshIndex();
						handleNodataAfterDel();
						t(getString(R.string.PhotoListActivity_19));
					} else {

						// Drops the trailing comma, e.g. "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
						String fNames = sb.toString().substring(0, sb.toString().length() - 1);

						// The batch request names only the uploaded photos, but on success every
						// checked photo, uploaded or not, is removed; on failure none are.
						AsyncHttpClient client = new AsyncHttpClient();
						String userToken = YFConfig.instance().get("userToken", "");
						String url = YFConfig.instance().get(Key.KEY_URL_DELETERESRCBAT, "");
						url = new StringBuilder(String.valueOf(url)).append("?")
								.append(String.format(YFConfig.instance().getString(Key.KEY_URL_DELETERESRCBAT_PAR, ""),
										username, cid, roomId, fNames, userToken)).toString();
						client.get(url, new StringMessageHandler() {

							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);

								try {
									JSONObject jo = Utils.xml2JSON(response);
									if (jo != null) {
										jo = jo.getJSONObject("mobileapi");
										le(TAG, getString(R.string.PhotoListActivity_20) + jo.toString());
										if ("SUCCESS".equals(jo.getString("retcode"))) {
											for (ImageHolder ih : sels) {
												photoContainer.removeView(ih.v);
												ALL_HOLDERS_PHOTO.remove(ih);
												controller.deletePhoto(ih.imgPath);
											}
											refreshIndex();
											handleNodataAfterDel();
											t(getString(R.string.PhotoListActivity_21));
										} else {
											t(getString(R.string.PhotoListActivity_22) + jo.getString("interface"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onStart() {
								super.onStart();
								showProgress();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								hideProgress();
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								hideProgress();
								t(getString(R.string.PhotoListActivity_23), 3);
							}
						});
					}

				}

				// 音频处理
				List<ImageHolder> rsels = getSelectRHolder();
				// Recordings are deleted from disk and their views removed with no server request.
				if (rsels.size() > 0) {
					for (ImageHolder hh : rsels) {
						recordlist_container.removeView(hh.v);
						new File(hh.imgPath).delete();
					}
					handleNodataAfterDel();
				}

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}
	};

	/**
	 * 删除后根据剩余的照片和录音切换无数据提示及选择状态
	 */
	private void handleNodataAfterDel() {
		// Hides each container that is now empty, counting photos by the container's children and
		// recordings by files on disk. When both are empty it shows the no-data panel, hides the
		// select button and leaves selection mode.
		boolean hasRec = hasRecord();
		if (photoContainer.getChildCount() == 0) {
			photoContainer.setVisibility(View.GONE);
		}
		if (!hasRec) {
			recordlist_container.setVisibility(View.GONE);
		}
		if (photoContainer.getChildCount() == 0 && !hasRec) {
			roomlist_nodata.setVisibility(View.VISIBLE);
			header.setRightVisible(View.GONE);
			selectMode = false;
			photolist_bottom_container_sel.setVisibility(View.GONE);
			photolist_bottom_container_nor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 确认是否有录音信息存在
	 */
	private boolean hasRecord() {
		// True when photoRootPath exists and holds at least one file RecordFilter accepts, empty
		// or not.
		boolean z = false;
		File root = new File(photoRootPath);
		if (root.exists()) {
			File[] recs = root.listFiles(RecordFilter);
			if (recs != null && recs.length > 0) {
				z = true;
			}
		}
		return z;
	}

	/**
	 * Creates the room directory if needed and picks a new .jpg path in fileName for this capture.
	 * It launches the in-app camera when configured or in measure mode, and otherwise the system
	 * camera writing directly to that file.
	 */
	private void doCapture() {
		String username = YFConfig.instance().get("userName", "");
		StatService.onEvent(this, "capture", username, 1);
		File file = new File(photoRootPath);
		if (!file.exists())
			file.mkdirs();
		File mf = new File(file, Util.getPhotoName() + ".jpg");
		fileName = new String(mf.getPath());

		boolean cusCap = YFConfig.instance().getBoolean("SETTING_USERCAM", true);
		// The in-app camera saves into photoPathRoot and broadcasts every photo, so the list grows
		// through photoReceiver while it is open.
		if (cusCap || isMeasureClarificaiton) {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("fileName", fileName);
			intent.putExtra("cid", cid);
			intent.putExtra("isTemp", temp);
			intent.putExtra("isMeasureClarificaiton", isMeasureClarificaiton);
			// 拍照界面把照片存到 photoPathRoot 下，每存一张广播一次
			intent.putExtra("photoPathRoot", photoRootPath);
			intent.putExtra("isMeasure_Clarification", isMeasureClarificaiton);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(mf);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
		}
	}

	/**
	 * Opens the room tag screen for this room.
	 */
	private void doRoomTag() {
		Intent intent = new Intent(this, RoomTagActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("roomId", roomId);
		intent.putExtra("roomType", roomType);
		intent.putExtra("roomName", roomName);
		intent.putExtra("isTemp", temp);
		startActivityForResult(intent, RESULT_ROOM_TAG);
	}

	/**
	 * Starts an AMR-NB microphone recording into a new .amr path in fileName. It then shows
	 * RecordDialog, whose stop callback finishes the file, and starts the thread that feeds its
	 * volume meter.
	 */
	private void doRecord() {
		String username = YFConfig.instance().get("userName", "");
		StatService.onEvent(this, "record", username, 1);
		StatService.onEventStart(this, "record", username);
		File file = new File(photoRootPath);
		if (!file.exists())
			file.mkdirs();
		File mf = new File(file, Util.getPhotoName() + ".amr");
		fileName = new String(mf.getPath());

		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(fileName);
			mRecorder.prepare();
			mRecorder.start();

			// Start time is kept for the minimum-length check in mRecordListen.
			recordStartMillis = System.currentTimeMillis();
			mIsRecording = true;

			recordDialog = new RecordDialog(this);
			recordDialog.setListener(mRecordListen);
			recordDialog.show();
			decibelThread = new ObtainDecibelThread();
			decibelThread.start();
		} catch (Exception e) {
			t(getString(R.string.PhotoListActivity_24) + e.getLocalizedMessage());
			// On any setup failure the recorder is released and the recording flag cleared, so
			// getVolumn and the stop callback treat recording as off.
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
				mIsRecording = false;
				if (decibelThread != null)
					decibelThread.exit();
			}
		}
	}

	MediaRecorder mRecorder;

	/**
	 * While true, taps on tiles toggle selection instead of opening, playing or drawing.
	 */
	boolean selectMode = false;

	/**
	 * Toggles selection mode. Every checkbox is unchecked either way and only enabled while
	 * selecting; the two bottom bars swap, and entering selection stops any playing recording.
	 */
	OnClickListener rightListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SELECTED_HOLDERS.clear();
			if (selectMode) {
				header.setRightText(getString(R.string.PhotoListActivity_1));
				selectMode = false;
				if (ALL_HOLDERS_PHOTO.size() > 0) {
					for (ImageHolder ih : ALL_HOLDERS_PHOTO) {
						ih.mCheckBox.setEnabled(false);
						ih.mCheckBox.setClickable(false);
						ih.setSelected(false);
					}
				}
				if (ALL_HOLDERS_RECORD.size() > 0) {
					for (ImageHolder ih : ALL_HOLDERS_RECORD) {
						ih.mCheckBox.setEnabled(false);
						ih.mCheckBox.setClickable(false);
						ih.setSelected(false);
					}
				}
				photolist_bottom_container_sel.setVisibility(View.GONE);
				photolist_bottom_container_nor.setVisibility(View.VISIBLE);
			} else {
				header.setRightText(getString(R.string.PhotoListActivity_2));
				selectMode = true;
				if (ALL_HOLDERS_PHOTO.size() > 0) {
					for (ImageHolder ih : ALL_HOLDERS_PHOTO) {
						ih.mCheckBox.setEnabled(true);
						ih.mCheckBox.setClickable(true);
						ih.setSelected(false);
					}
				}
				if (ALL_HOLDERS_RECORD.size() > 0) {
					for (ImageHolder ih : ALL_HOLDERS_RECORD) {
						ih.mCheckBox.setEnabled(true);
						ih.mCheckBox.setClickable(true);
						ih.setSelected(false);
					}
				}
				photolist_bottom_container_sel.setVisibility(View.VISIBLE);
				photolist_bottom_container_nor.setVisibility(View.GONE);
				if (currentPlaying != null) {
					player.stop();
					currentPlaying = null;
				}
			}
		}
	};
	// 录音文件过滤
	FileFilter RecordFilter = new FileFilter() {

		// Matches by case-sensitive suffix, so "a.amr" and "b.mp3" are recordings but "c.AMR" is
		// not.
		@Override
		public boolean accept(File pathname) {
			boolean result = false;
			String name = pathname.getAbsolutePath();
			if (name.endsWith(".amr") || name.endsWith(".mp3")) {
				result = true;
			}

			return result;
		}
	};
	RecordDialog recordDialog;

	/**
	 * Minimum length in milliseconds; the comparison is strict, so a 5000 ms recording is
	 * discarded and 5001 ms is kept.
	 */
	int MIN_RECORD_DURATION = 5000;
	long recordStartMillis;

	/**
	 * Finishes a recording when the dialog stops. stop can throw RuntimeException when nothing
	 * usable was captured, and catching it lets release still run. A recording of at least the
	 * minimum length gets a tile; a shorter one is deleted.
	 */
	RecordDialog.RecordListener mRecordListen = new RecordDialog.RecordListener() {

		@Override
		public void stop() {
			if (mRecorder != null) {
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mRecorder.release();
				mRecorder = null;
				mIsRecording = false;
				if (decibelThread != null)
					decibelThread.exit();

				long duration = System.currentTimeMillis() - recordStartMillis;

				if (duration > MIN_RECORD_DURATION) {
					File f = new File(fileName);
					mkRecord(recordlist_container, f, nRoom);
					t(getString(R.string.PhotoListActivity_26));
				} else {
					t(getString(R.string.PhotoListActivity_27));
					File file = new File(fileName);
					file.delete();
				}
			}
		}
	};

	/**
	 * Created on the main thread, so setVolumeValue runs there; the meter level arrives as the
	 * message's what field.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			recordDialog.setVolumeValue(msg.what);
		};
	};

	ObtainDecibelThread decibelThread;

	boolean mIsRecording = false;

	/**
	 * Polls the recorder every 200 ms until exit is called. running is volatile so a call from the
	 * UI thread is seen, and it is checked again after the sleep so no level is sent after
	 * stopping.
	 */
	class ObtainDecibelThread extends Thread {

		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!running) {
					break;
				}
				int volumn = getVolumn();
				l(TAG, getString(R.string.PhotoListActivity_25) + volumn);
				// Only positive levels are posted, so silence or errors leave the meter unchanged.
				if (volumn > 0) {
					mHandler.sendEmptyMessage(volumn);
				}
			}
		}
	}

	/**
	 * Turns the recorder's peak amplitude into a small meter level: ten times the base-10 log,
	 * truncated to an int, then integer-divided by 7. Example: amplitude 1000 gives 30 / 7 = 4,
	 * amplitude 32767 gives 45 / 7 = 6, and 0 or a failed read stays 0.
	 */
	public int getVolumn() {
		int volumn = 0;
		if (mRecorder != null && mIsRecording) {
			try {
				volumn = mRecorder.getMaxAmplitude();
			} catch (Exception e) {
			}
			if (volumn != 0) {
				volumn = (int) (10 * Math.log(volumn) / Math.log(10)) / 7;
			}
		}
		return volumn;
	}

	/**
	 * Builds one recording tile with the audio icon. Tap toggles selection or controls playback,
	 * and long-press confirms deletion. Holders are added to ALL_HOLDERS_RECORD but not holderMap,
	 * and adding one always hides the no-data panel.
	 */
	private void mkRecord(AutoNextLineLinearlayout container, final File f, final NRoom r) {

		container.setVisibility(View.VISIBLE);
		View view = inflater.inflate(R.layout.item_room_thumbnail, null);
		view.setTag(f.getAbsolutePath());

		final ImageHolder holder = new ImageHolder();
		holder.mImageView = (ImageView) view.findViewById(R.id.item_room_thumbnail_image);
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.item_room_thumbnail_checkbox);
		holder.mImageView.setImageResource(R.drawable.audio);
		holder.imgPath = f.getAbsolutePath();

		holder.v = view;
		holder.mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectMode) {
					holder.setSelected(!holder.selected);
				} else {
					// Tapping the playing file stops it and restores its icon. Tapping another
					// file first restores the icon of the playing one, looked up in playStatus,
					// and then plays this one.
					if (currentPlaying != null) {
						if (currentPlaying.equals(f.getAbsolutePath())) {
							player.stop();
							currentPlaying = null;
							holder.mImageView.setImageResource(R.drawable.audio);
						} else {
							ImageView curImg = playStatus.get(currentPlaying);
							if (curImg != null) {
								curImg.setImageResource(R.drawable.audio);
								playRecord(f, holder.mImageView);
							}
						}
					} else {
						playRecord(f, holder.mImageView);
					}
				}
			}
		});

		holder.mImageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				AlertDialog.Builder d = new AlertDialog.Builder(PhotoListActivity.this);

				d.setTitle(getString(R.string.PhotoListActivity_28));
				d.setMessage(getString(R.string.PhotoListActivity_29));
				d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Stops playback before deleting a file that is playing, so the player is
						// not left on a removed file.
						if (currentPlaying != null) {
							if (currentPlaying.equals(f.getAbsolutePath())) {
								player.stop();
								currentPlaying = null;
							}
						}
						container.removeView(view);
						f.delete();

						handleNodataAfterDel();
						t(getString(R.string.PhotoListActivity_30));
					}
				});
				d.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ignore.
					}
				});
				d.create().show();

				return true;
			}
		});
		container.addView(view);
		ALL_HOLDERS_RECORD.add(holder);
		roomlist_nodata.setVisibility(View.GONE);
		header.setRightVisible(View.VISIBLE);
	}

	/**
	 * One player is shared by all recordings. currentPlaying holds the path being played or null,
	 * and playStatus maps each path played so far to its icon, so the previous icon can be reset.
	 */
	MediaPlayer player = new MediaPlayer();
	String currentPlaying;
	Map<String, ImageView> playStatus = new HashMap<String, ImageView>();

	/**
	 * Resets the player to the idle state MediaPlayer needs before a new data source, prepares
	 * synchronously and starts. The icon becomes the stop image until completion restores it and
	 * clears currentPlaying. Any exception is only printed, leaving the icon and currentPlaying
	 * unchanged.
	 */
	private void playRecord(final File f, final ImageView pIv) {
		try {
			player.reset();
			player.setDataSource(f.getAbsolutePath());
			player.prepare();
			currentPlaying = f.getAbsolutePath();
			pIv.setImageResource(R.drawable.playstop);
			playStatus.put(currentPlaying, pIv);
			player.start();
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					pIv.setImageResource(R.drawable.audio);
					currentPlaying = null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches results by request code and refreshes the list for the screen that returned; see
	 * the individual cases for when a single tile is added and when the whole list is rebuilt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				// With the in-app camera the photos already reached photoReceiver, so the list is
				// simply rebuilt. With the system camera the file at fileName is added as a single
				// new tile.
				boolean cusCap = YFConfig.instance().getBoolean("SETTING_USERCAM", true);
				if (cusCap) {
					refreshIndex();
					intiData();
				} else {
					try {
						Intent intent = new Intent();
						intent.putExtra("file", fileName);
						intent.putExtra("roomId", nRoom.room_id);
						intent.putExtra("roomName", nRoom.room_name);
						intent.putExtra("roomType", nRoom.room_type);
						createSingleThumbnail(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Burst mode with the system camera relaunches capture straight away, e.g.
				// SETTING_USERCAM false and SETTING_BURST true outside measure mode calls
				// doCapture again. With burst off, the editor opens on the captured file using
				// operType 1.
				boolean burst = YFConfig.instance().getBoolean("SETTING_BURST", true);
				if (!isMeasureClarificaiton && burst && !cusCap) {
					doCapture();
				} else {
					if (!burst) {
						jumpToEditor(fileName, 1);
					}
				}
			} else if (resultCode == SCANNIN_GREQUEST_CODE) {
				refreshIndex();
				intiData();
				String toEditFile = data.getStringExtra("filePath");
				jumpToEditor(toEditFile, RESULT_EDIT_IMAGE);
			} else {
				fileName = null;
			}
			break;

		case RESULT_EDIT_ROOM:
		case RESULT_EDIT_IMAGE:

			// An editor or drawing result adds or refreshes a tile through createSingleThumbnail,
			// and a "result" of "hasNew" also rebuilds the whole list.
			if (data != null) {
				createSingleThumbnail(data);
				roomlist_nodata.setVisibility(View.GONE);
				String result = data.getStringExtra("result");
				if (result != null && result.equals("hasNew")) {
					refreshIndex();
					intiData();
				}
			}
			if (resultCode == RESULT_ROOM_TAG) {
				refreshIndex();
				intiData();
			}

			break;

		// Resolves the recorder's output from the content URI through the MediaStore DATA column
		// and copies it to fileName. Without a cursor it treats the URI path as a file and moves
		// it into fileName if that file is still empty, then rebuilds the list.
		case RESULT_RECORDER_SOUND:
			if (resultCode == Activity.RESULT_OK) {
				String sttime = YFConfig.instance().get("userName", "");
				StatService.onEventStart(PhotoListActivity.this, "record", sttime);
				String path = null;
				String[] pojo = new String[] { MediaStore.Audio.Media.DATA };
				Cursor cursor = managedQuery(data.getData(), pojo, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
					cursor.moveToFirst();
					path = cursor.getString(columnIndex);
					l(TAG, getString(R.string.PhotoListActivity_31) + path);
					cursor.close();
					File file = new File(fileName);
					File f1 = new File(path);
					FileUtil.copyfile(f1, file, false);
				} else {
					File file = new File(fileName);
					Uri uriRecorder = data.getData();
					path = uriRecorder.getPath();
					l(TAG, getString(R.string.PhotoListActivity_32) + path);
					if (file.length() == 0) {
						File f = new File(path);
						file.delete();
						f.renameTo(file);
					}
				}
				intiData();
			} else {
				fileName = null;
			}
			break;
		case SCANNIN_GREQUEST_CODE:
			// A scanned barcode photo is added to Global.currentRoom, the room refreshIndex last
			// selected, before the list is rebuilt; a cancelled scan still rebuilds.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra("result");
				String barcode_path = data.getStringExtra("barcode_bitmap_path");
				File photoFile = CloudLibUtil.handleBarcodePhoto(result, barcode_path);
				if (photoFile != null) {
					controller.addFile2Room(Global.currentRoom, photoFile.getAbsolutePath(), false);
					refreshIndex();
					intiData();
				}
			} else {
				refreshIndex();
				intiData();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 新拍照片或者编辑后的产生的县略图
	 */
	private void createSingleThumbnail(Intent data) {
		// A path that is non-empty and not yet shown is added to the index and given a new tile.
		// Anything else, such as the editor returning an already shown path, triggers a rescan of
		// the stored timestamps. Each changed photo is marked PS_UNUPLOAD, its Ext is flagged not
		// uploaded and its bitmap is redecoded on the UI thread.
		String filePath = data.getStringExtra("file");
		if (!TextUtils.isEmpty(filePath) && !filePaths.containsKey(filePath)) {
			controller.addFile2Room(nRoom, filePath, false);
			File file = new File(filePath);
			mkThumbnail(photoContainer, file, nRoom);
		} else {
			if (highQuality) {
				for (String s : xmlFilePaths.keySet()) {
					File file = new File(s);
					// Drawing files are skipped, so only photo sidecars drive the refresh.
					boolean isXtd = DrawUtil.isXtdFile(s, false);
					if (isXtd)
						continue;
					// The photo path is recovered by swapping every "xml" back to "jpg", the
					// reverse of the mapping built in mkThumbnail.
					String sImg = s.replace("xml", "jpg");
					// Example: stored 0 because no sidecar existed, then the editor writes one, so
					// the timestamps differ and the tile refreshes. Storing the new timestamp
					// makes the next scan skip it.
					if (xmlFilePaths.get(s).longValue() != file.lastModified()) {
						// 后台修改完毕后直接替换修改
						ImageHolder ih = holderMap.get(sImg);
						if (ih != null) {
							((Ext) ih.mImageView.getTag()).setUploaded(false);
							controller.setPhotoStatus(sImg, RoomController.PS_UNUPLOAD);
							File f = new File(sImg);
							Bitmap bitmap = CloudLibUtil.createBitmap(this, f);
							ih.mImageView.setImageBitmap(bitmap);
							xmlFilePaths.put(s, file.lastModified());
						} else {
							// If no holder is registered for the changed photo, the loop stops at
							// the first changed sidecar instead of checking the remaining entries.
							return;
						}
					}
				}
			} else {
				for (String s : filePaths.keySet()) {
					File file = new File(s);
					// Compares the boxed stored value with the primitive lastModified, so the Long
					// is unboxed and the values are compared.
					if (filePaths.get(s) != file.lastModified()) {
						// 后台修改完毕后直接替换修改
						ImageHolder ih = holderMap.get(s);
						ih.setImageUpload(false);
						((Ext) ih.mImageView.getTag()).setUploaded(false);
						controller.setPhotoStatus(s, RoomController.PS_UNUPLOAD);
						File f = new File(s);
						Bitmap bitmap = CloudLibUtil.createBitmap(this, f);
						ih.mImageView.setImageBitmap(bitmap);
						filePaths.put(s, file.lastModified());
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the photo receiver, and stops and releases the shared player when it is
		// playing.
		unregisterReceiver(photoReceiver);
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
