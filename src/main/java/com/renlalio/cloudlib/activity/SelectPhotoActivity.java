/*
 * Lets the user pick a photo for a room or take a new one, and returns the chosen file path to the
 * caller as a result. onCreate reads the cid, isTemp and roomId extras, and initData builds a
 * wrapping grid from the room's photos via RoomController, with a camera tile first. A new capture
 * goes to a file path held in fileName, which survives recreation through the saved-instance
 * bundle. onActivityResult then shrinks and rotates that file in place (resizeBitmap, then
 * savePhoto), registers it with the room and returns it. A long-press preview overlay,
 * img_full_select, is shared by every thumbnail.
 */
package com.renlalio.cloudlib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlibrary.customview.AutoNextLineLinearlayout;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPhotoActivity extends BaseActivity{
	
	AutoNextLineLinearlayout autoNextLineLinearlayout;
	String cid;
	RoomController controller;
	boolean bIsTemp = false;
	String fileName;
	String roomId;
	ImageView img_full_select;
	/**
	 * Set once a captured photo has been added to a room, so the result carries "result"="hasNew".
	 */
	boolean hasNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		
		Intent i = getIntent();
		cid = i.getStringExtra("cid");
		bIsTemp = i.getBooleanExtra("isTemp", false);
		roomId = i.getStringExtra("roomId");
		// fileName must be restored because the activity can be destroyed while the camera app is
		// in front; without it onActivityResult would find null and drop the capture.
		if(savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}

		autoNextLineLinearlayout = (AutoNextLineLinearlayout)findViewById(R.id.custome_gridview);
		img_full_select = (ImageView)findViewById(R.id.img_full_select);
		img_full_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				img_full_select.setVisibility(View.GONE);
				img_full_select.setImageBitmap(null);
			}
		});
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}
	
	private void initData(){
		// The controller is kept in a field because onActivityResult reuses it to add the captured
		// file to the room.
		controller = new RoomController(cid, bIsTemp);
		List<String> ps = controller.getPhotosByRoomId(roomId);
		
		autoNextLineLinearlayout.removeAllViews();
		View v = LayoutInflater.from(this).inflate(R.layout.item_room_thumbnail_draw, null);
		ImageView i = (ImageView)v.findViewById(R.id.item_room_thumbnail_image);
		i.setImageResource(R.drawable.capture);
		// The first tile opens the camera; its target file lives in the room folder, or under the
		// temp root when isTemp was passed.
		i.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String imagePath = new StringBuffer(FileUtil.getCuurentUserRoomPath()).append("/").append(cid).append("/").append(roomId).toString();
				if(bIsTemp){
					imagePath = new StringBuffer(FileUtil.getTempRootPath()).append("/").append(cid).append("/").append(roomId).toString();
				}
				File file = new File(imagePath);
    			if(!file.exists()){
    				file.mkdirs();
    			}
				// The path is recorded before launching, since the camera writes to this Uri and
				// only reports success through request code 1.
				File mf = new File(file, Util.getPhotoName()+".jpg");
				fileName = new String(mf.getPath());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
				Uri uri = Uri.fromFile(mf);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1);
			}
		});
		
		autoNextLineLinearlayout.addView(v);
		
		if(ps != null && ps.size() > 0){
			for (final String f:ps) {
				// Files whose last path segment contains ".xtd.jpg" are left out of the grid.
				if(f.substring(f.lastIndexOf("/")+1, f.length()).contains(".xtd.jpg")){
					continue;
				}
				// Thumbnails are decoded at 1/8 resolution; a failed decode gives a null bitmap
				// and an empty tile.
				Bitmap b = createBitmap(f);
				View view = LayoutInflater.from(this).inflate(R.layout.item_room_thumbnail_draw, null);
				ImageView iv = (ImageView)view.findViewById(R.id.item_room_thumbnail_image);
				iv.setImageBitmap(b);
				// A tap returns this file as an image result (InfoType 1) and closes the picker.
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						data.putExtra("InfoFile", f); //路径
						data.putExtra("InfoType", 1); //0是文字，1是图片
						data.putExtra("BeCalled", 1);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});
				
				// A long-press shows the photo at half resolution in the full-screen overlay,
				// which a tap on the overlay hides again.
				iv.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(f, options);
						
						options.inJustDecodeBounds = false; 
						options.inSampleSize = 2;
						Bitmap bitmap1 = BitmapFactory.decodeFile(f, options);
						img_full_select.setImageBitmap(bitmap1);
						img_full_select.setVisibility(View.VISIBLE);
						img_full_select.startAnimation(AnimationUtils.loadAnimation(SelectPhotoActivity.this, R.anim.load_photo));
						return true;
					}
				});
				autoNextLineLinearlayout.addView(view);
			}
		}else{
			showNoData();
		}
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 matches the camera launch in initData.
		if(requestCode==1) {
			if(resultCode==Activity.RESULT_OK) {
				if(fileName==null) {
					return;
				}
				File file = new File(fileName);
				if(file.exists()) {
					int rotateAngle = readPictureDegree(fileName);
					// High mode targets 1600x1200 and low mode 1024x768; on API 16 and above a
					// total RAM value of 512 or less from Util always forces low mode.
					boolean mode = YFConfig.instance().getBoolean("SETTING_PICMODE", true);
					if(Build.VERSION.SDK_INT>=16) {
						if (Util.getRAM_TOTAL(SelectPhotoActivity.this) <= 512) {
							mode = false;
						}
					}
					int width = mode ? 1600 : 1024;
					int i = mode ? 1200 : 768;
					// 压缩
					resizeBitmap(fileName, width, i, rotateAngle);
					// resizeBitmap deletes the file when it cannot decode it or runs out of
					// memory, so the photo is only registered if it still exists.
					if(!file.exists()) {
						return;
					}

					RoomController.Rooms.NRoom nr = controller.getRoomByRoomId(roomId);
					if(nr!=null) {
						controller.addFile2Room(nr, fileName, false);
						hasNew = true;
					}
					Intent back = new Intent();
					back.putExtra("InfoFile", fileName); //路径
					back.putExtra("InfoType", 1); //0是文字，1是图片
					back.putExtra("BeCalled", 1);
					if(hasNew) {
						back.putExtra("result", "hasNew");
					}
					setResult(Activity.RESULT_OK, back);
					finish();
				}
			}
		}
	}
	
	/**
	 * 得到图片旋转的角度
	 */
	private int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to a clockwise angle; flipped or unknown orientations and
		// read errors all give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					degree = 0;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * 对照片进行尺寸压缩，并按指定角度旋转
	 */
	@SuppressLint("NewApi")
	public void resizeBitmap(String path, int reqWidth, int reqHeight, float rotateAngle) {
	    // Reads only the image bounds first so the sample size can be chosen before any pixels are
	    // decoded.
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);
	    double realScale = options.outHeight/(options.outWidth*1.0);
	    //图片需要旋转，这个时候交换outHeight和outWidth
	    double tmpscale = realScale;
	    boolean bNeedRotate = false;
	    if(rotateAngle!=0) {
	    	bNeedRotate = true;
		    if(rotateAngle==90 || rotateAngle==270) {
		    	tmpscale = 1/tmpscale;
		    }
	    }

	    // The larger side is compared with reqWidth and the smaller with reqHeight. Example:
	    // 4000x3000 with 1600x1200 gives round(2.5)=3 for both ratios; Android rounds inSampleSize
	    // down to a power of two, so about 2000x1500 is decoded. A square image keeps the default
	    // sample size.
	    if(options.outHeight>options.outWidth) {
	    	int heightRatio = Math.round((float) options.outHeight / (float) reqWidth);
	        int widthRatio = Math.round((float) options.outWidth / (float) reqHeight);
	        options.inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;  
	    } else if(options.outWidth>options.outHeight){
	    	int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
	        int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
	        options.inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;  
	    }
	    options.inJustDecodeBounds = false;

	    Bitmap bmp = BitmapFactory.decodeFile(path, options);
	    // If the first decode fails, a retry at sample size 5 is made before giving up.
	    if(bmp==null) {
	    	options.inSampleSize = 5;
	    	bmp = BitmapFactory.decodeFile(path, options);
	    }
	    
	    if(bmp==null) {
			File f = new File(path);
	    	f.delete();
			Toast.makeText(this, getString(R.string.SelectPhotoActivity_0), Toast.LENGTH_LONG).show();
	    	return;
	    }
	    
		int bWidth = bmp.getWidth();
		int bHeight = bmp.getHeight();
	    
		try {
			Bitmap b;

			// Scales and centre-crops so the long side equals reqWidth and the short side follows
			// the original aspect ratio; continuing the example, 2000x1500 becomes 1600 by
			// round(1600*0.75)=1200.
			if(bWidth>bHeight && bWidth!=reqWidth) {
				b = ThumbnailUtils.extractThumbnail(bmp, reqWidth, (int)Math.round(reqWidth*realScale));
				bmp.recycle();
			} else if(bHeight>bWidth && bHeight!=reqWidth) {
				b = ThumbnailUtils.extractThumbnail(bmp, (int) Math.round(reqWidth/realScale), reqWidth);
				bmp.recycle();
			} else {
				// When no scaling is needed a mutable copy is made so the decoded bitmap can still
				// be recycled the same way as in the other branches.
				b = bmp.copy(Bitmap.Config.ARGB_8888, true);
				bmp.recycle();
			}

			if(bNeedRotate) {
				Matrix mat = new Matrix();
				// Rotates about the centre; createBitmap may return the same object for a no-op
				// transform, so b is only recycled when a new bitmap came back.
				mat.postRotate(rotateAngle, b.getWidth()/2f, b.getHeight()/2f);
				Bitmap dstbmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
				if(dstbmp!=b) {
					b.recycle();
				}
				savePhoto(dstbmp, path);
			} else {
				savePhoto(b, path);
			}

		} catch (OutOfMemoryError e) {
			File f = new File(path);
	    	f.delete();
			Toast.makeText(this, getString(R.string.SelectPhotoActivity_1), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 保存到文件
	 */
	public void savePhoto(Bitmap bmp, String sFile) {
		// Overwrites the file with a quality-80 JPEG; the bitmap is recycled only when compression
		// succeeds.
		File file = new File(sFile);
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				bmp.recycle();
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void showNoData(){
		
	}
	
	/**
	 * Grid adapter over an array of files that caches one decoded thumbnail per position in pMap.
	 */
	class ImageAdapter extends BaseAdapter{
		
		File[] ps;
		Map<Integer, Bitmap> pMap =new HashMap<Integer, Bitmap>();

		public ImageAdapter(File[] pos) {
			super();
			this.ps = pos;
		}

		@Override
		public int getCount() {
			return ps.length;
		}

		@Override
		public Object getItem(int position) {
			return ps[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			if(convertView == null){
				ImageView iv = new ImageView(SelectPhotoActivity.this);
				iv.setLayoutParams(new AbsListView.LayoutParams(200, 200));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				view = iv;
				// The view's tag is the view itself, so a recycled convertView is reused directly.
				view.setTag(iv);
				
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						data.putExtra("InfoFile", ps[position].getAbsolutePath()); //路径
						data.putExtra("InfoType", 1); //0是文字，1是图片
						data.putExtra("BeCalled", 1);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});
				
				iv.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(ps[position].getAbsolutePath(), options);
						
						options.inJustDecodeBounds = false; 
						options.inSampleSize = 2;
						Bitmap bitmap1 = BitmapFactory.decodeFile(ps[position].getAbsolutePath(), options);
						img_full_select.setImageBitmap(bitmap1);
						img_full_select.setVisibility(View.VISIBLE);
						img_full_select.startAnimation(AnimationUtils.loadAnimation(SelectPhotoActivity.this, R.anim.load_photo));
						return true;
					}
				});
			}else{
				view = (ImageView)convertView.getTag();
			}
			Bitmap bitmap = createBitmap(position);
			((ImageView)view).setImageBitmap(bitmap);
			return view;
		}
		
		private Bitmap createBitmap(int position){
			Bitmap bitmap=null;
			// The sample size aims at about 200 pixels wide, e.g. 1600/200 = 8; widths under 200
			// give 0, in which case 10 is used.
			if(pMap.get(position) == null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(ps[position].getAbsolutePath(), options);
				
				options.inJustDecodeBounds = false; 
				int be = options.outWidth/200;
				if(be <= 0) be = 10;
				options.inSampleSize = be;
				bitmap = BitmapFactory.decodeFile(ps[position].getAbsolutePath(), options);
				pMap.put(position, bitmap);
			}else{
				bitmap = pMap.get(position);
			}
			return bitmap;
		}
	}
	
	
	/**
	 * The first decode only fills in the bounds and returns null; the second decodes at 1/8 size.
	 * Any exception is swallowed and null is returned.
	 */
	private Bitmap createBitmap(String f){
		Bitmap bitmap=null;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(f, options);
			
			options.inJustDecodeBounds = false; 
			options.inSampleSize = 8;
			bitmap = BitmapFactory.decodeFile(f, options);
		}catch(Exception e){
			
		}
		return bitmap;
	}
	
}
