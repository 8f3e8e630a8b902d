/*
 * Shows a grid of one room's photos for a customer. A leading "capture" cell opens the camera,
 * tapping a photo returns its absolute path, and a long press shows the photo full screen.
 * handleIntent loads relative paths from PhotoDao and drops ".xtd.jpg" files, and PhotoAdapter
 * turns each path into a file URL, preferring a thumb file. After a capture, onActivityResult
 * compresses the image, records it under the room and returns its path. Ids, the temp flag and the
 * pending capture path go into saved state so a camera result still works if the screen was
 * recreated meanwhile.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.adapter.BaseListAdapter;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.customview.FilterImageView;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.BitmapUtil;
import com.renlalio.common.utils.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片界面
 */
public class SelectPhotoActivity extends BaseActivity {

	/**
	 * 显示全屏照片的ImageView
	 */
	private ImageView fullImageView;

	/**
	 * 显示照片的GridView
	 */
	private GridView photoGrid;

	/**
	 * PhotoAdapter实例，AbsListView需要的数据适配器
	 */
	private PhotoAdapter photoAdapter;

	/**
	 * 客户id
	 */
	private String customerId;

	/**
	 * 客户是否为临时客户
	 */
	private boolean isTemp = false;

	/**
	 * 拍照保存路径
	 */
	private String capturePath;

	/**
	 * PhotoDao实例
	 */
	private PhotoDao photoDao;

	/**
	 * 房间id
	 */
	private String roomId;
	/**
	 * 是否有拍照信息返回
	 */
	private boolean hasNewPhoto = false;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_photo_new);
		photoGrid = (GridView) findViewById(R.id.gridview_photolist);
		fullImageView = (ImageView) findViewById(R.id.img_full_select);

		// Tapping the full image hides it and drops its bitmap reference.
		fullImageView.setOnClickListener(new View.OnClickListener() {// 点击查看大图后，点击大图隐藏
			public void onClick(View arg0) {
				fullImageView.setVisibility(View.GONE);
				fullImageView.setImageBitmap(null);
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		if(savedInstanceState != null){
			customerId = savedInstanceState.getString("cid");
			roomId = savedInstanceState.getString("roomId");
			isTemp = savedInstanceState.getBoolean("isTemp", false);
			// capturePath is only restored here, because capturePhoto is the only place that sets
			// it.
			capturePath = savedInstanceState.getString("capturePath");
		}else{
			Intent intent = getIntent();
			customerId = intent.getStringExtra("cid");
			roomId = intent.getStringExtra("roomId");
			isTemp = intent.getBooleanExtra("isTemp", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cid", customerId);
		outState.putString("roomId", roomId);
		outState.putBoolean("isTemp", isTemp);
		outState.putString("capturePath", capturePath);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handleIntent(Intent savedInstanceState) {
		// Reads the ids again from the given Intent, overriding what initData took from saved
		// state.
		customerId = savedInstanceState.getStringExtra("cid");
		isTemp = savedInstanceState.getBooleanExtra("isTemp", false);
		roomId = savedInstanceState.getStringExtra("roomId");
		// This PhotoDao is also used by onActivityResult to record new photos.
		photoDao = new PhotoDao(customerId, isTemp);
		List<String> origList = photoDao.getPhotoPaths(roomId);

		List<String> photoList = new ArrayList<String>();
		// The "capture" entry is a marker at position 0. PhotoAdapter checks for it to open the
		// camera instead of returning a path.
		photoList.add("capture");// 第一个为照相
		for (String photoPath : origList) {
			// 不显示小图的房间信息内容.
			String xtdRoomName = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());
			if (!xtdRoomName.contains(".xtd.jpg")) {
				photoList.add(photoPath);
			}
		}

		photoAdapter = new PhotoAdapter(SelectPhotoActivity.this, photoList);
		photoGrid.setAdapter(photoAdapter);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the one capturePhoto starts the camera with.
		if (requestCode == 1 && resultCode == RESULT_OK) {// 拍照返回

			// If the camera wrote no file, the screen stays open and returns nothing.
			if (capturePath != null && new File(capturePath).exists()) {
				boolean isHDP = PreferenceManager.getInstance().getBoolean("SETTING_PICMODE", true);

				// API 16及以上且可用容量不超过512时,采用普通模式生成图片
				if (Build.VERSION.SDK_INT >= 16 && DeviceInfo.getAvailableSizeMb(this) <= 512) {
					isHDP = false;
				}

				int width, height;
				// High-definition mode compresses to 1600×1200. Normal mode uses 1024×768.
				if (isHDP) {
					width = 1600;
					height = 1200;
				} else {
					width = 1024;
					height = 768;
				}
				// 生成小图
				BitmapUtil.compressImage(capturePath, width, height);

				RoomBean parentRoom = photoDao.getRoom(roomId);
				// The photo is recorded only when the room exists. Otherwise hasNewPhoto stays
				// false, and the path is still returned without "result".
				if (parentRoom != null) {
					photoDao.addPhoto(parentRoom, StoragePaths.toRelativePath(capturePath, customerId, isTemp), false);
					hasNewPhoto = true;
				}

				// Uses the same extras as firstSegment, plus "result"="hasNew" when a photo was
				// recorded.
				Intent backXc = new Intent();
				backXc.putExtra("InfoFile", capturePath);
				backXc.putExtra("InfoType", 1);
				backXc.putExtra("BeCalled", 1);
				if(hasNewPhoto){
					backXc.putExtra("result", "hasNew");
				}
				setResult(RESULT_OK, backXc);// 设置返回码
				finish();
			}
		}
	}

	/**
	 * 照相
	 */
	private void capturePhoto() {
		// 判断上级文件是否存在，不存在则新建再才用相机拍照。
		String customerPath = StoragePaths.getCustomerDir(customerId, isTemp);
		// The photo goes into the room's folder under the customer folder, created if missing.
		String roomPath = customerPath + File.separator + roomId;
		File file = new File(roomPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// capturePath is set before the camera starts so onActivityResult can find the file.
		capturePath = new File(file, BusinessUtils.newPhotoFileName()).getPath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mPhotoUri = DeviceInfo.getFileUri(this, capturePath);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		startActivityForResult(intent, 1);
	}

	/**
	 * 返回选中的照片
	 */
	private void firstSegment(String file) {
		// Returns an existing photo's absolute path with InfoType 1 and BeCalled 1, without the
		// "result" extra.
		Intent backXc = new Intent();
		backXc.putExtra("InfoFile", file);
		backXc.putExtra("InfoType", 1);
		backXc.putExtra("BeCalled", 1);
		setResult(RESULT_OK, backXc);// 设置返回码
		finish();
	}

	/**
	 * 全屏显示图片
	 */
	private void showFullPhoto(String imageurl) {
		fullImageView.setVisibility(View.VISIBLE);// 显示该界面
		// Decodes the image scaled to the view's measured size.
		Bitmap fullBitmap = BitmapUtil.decodeBitmap(imageurl, fullImageView.getMeasuredWidth(), fullImageView.getMeasuredHeight());
		fullImageView.setImageBitmap(fullBitmap);// 显示大图
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.load_photo);
		fullImageView.startAnimation(anim);// 显示大图的动画效果
	}

	private class PhotoAdapter extends BaseListAdapter<String> {

		/**
		 * The default options cache images in memory and on disk.
		 */
		private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		public PhotoAdapter(Context context, List<String> photoList) {
			super(context, photoList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final String path = getItem(position);

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_phtowall, parent, false);
				holder = new ViewHolder();
				holder.imageView = (FilterImageView) convertView.findViewById(R.id.imgv_photo);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The "capture" marker also passes through here. It has no file, so its load fails and
			// the failure callback shows the camera icon.
			final String imagePath = StoragePaths.toAbsolutePath(path, customerId, isTemp);
			String imageUrl = "file://" + imagePath;
			/* 如果小图存在就以小图显示 */
			if (imagePath != null && new File(imagePath.replace("jpg", "thumb")).exists()) {
				imageUrl = "file://" + imagePath.replace("jpg", "thumb");
				displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
			}
			// The view's tag records the URL it should show. A recycled cell switching to a
			// different URL is blanked first so the previous image does not linger.
			String oldImageUrl = (String)holder.imageView.getTag();
			if(oldImageUrl == null || !oldImageUrl.equals(imageUrl)){
				holder.imageView.setTag(imageUrl);
				holder.imageView.setImageBitmap(null);
			}
			ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, displayOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if(view == null){return;}
					// A late load only updates the view if its tag still matches, so a recycled
					// cell is not overwritten by an earlier position's image.
					if (imageUri.equals(view.getTag().toString())) {
						if(imageUri.endsWith("capture")){
							((ImageView)view).setImageResource(R.drawable.camera);
						}else{
							((ImageView)view).setImageResource(R.drawable.picture_empty);
						}
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(view == null){return;}
					if (imageUri.equals(view.getTag().toString())) {
						if(loadedImage != null){
							((ImageView)view).setImageBitmap(loadedImage);
						}else{
							((ImageView)view).setImageResource(R.drawable.picture_empty);
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			holder.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The marker cell opens the camera. Any other cell returns its absolute path
					// and closes the screen.
					if (path.equals("capture")) {
						capturePhoto();//相机拍照
					} else {
						firstSegment(imagePath);
					}
				}
			});
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					// Returning true consumes the long press so the tap handler does not also
					// fire.
					showFullPhoto(imagePath); //查看大图
					return true;
				}
			});
			return convertView;
		}

		private class ViewHolder {
			FilterImageView imageView;
		}
	}
}
